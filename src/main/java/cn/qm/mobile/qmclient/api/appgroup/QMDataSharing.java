/*
 * Stores byte arrays in one file per key under a shared .qm_share directory on external storage,
 * so apps of a group can read what another wrote; I/O failures are only printed, never thrown.
 */
package cn.qm.mobile.qmclient.api.appgroup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 组内共享区
 * <p>
 * 每个key一个文件，放在外部存储的同一目录下，组内应用均可读写
 */
public class QMDataSharing {
	/** 共享目录 **/
	private File mShareDir;

	public QMDataSharing(Context context) {
		mShareDir = new File(Environment.getExternalStorageDirectory(), ".qm_share");
	}

	/**
	 * 保存共享数据
	 */
	public void setSharedToken(String key, byte[] data) {
		// Creates the directory on the first write; an existing one is left as it is.
		mShareDir.mkdirs();
		try {
			Files.write(new File(mShareDir, key).toPath(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取共享数据，不存在时返回null
	 */
	public byte[] getSharedTokenData(String key) {
		File file = new File(mShareDir, key);
		// A missing key, or a key that names a directory, reads as null.
		if (!file.isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
