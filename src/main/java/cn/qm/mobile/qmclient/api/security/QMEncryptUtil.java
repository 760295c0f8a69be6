/*
 * Encrypts and decrypts byte arrays with DESede using a key built from a string; every failure is
 * printed and turned into a null result.
 */
package cn.qm.mobile.qmclient.api.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具（3DES，密钥由字符串取前24字节，不足补0）
 */
public class QMEncryptUtil {
	private static final String ALGORITHM = "DESede";

	/**
	 * 加密
	 */
	public static byte[] encryptMode(String key, byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, key, src);
	}

	/**
	 * 解密，密钥不符时返回null
	 */
	public static byte[] decryptMode(String key, byte[] src) {
		return doFinal(Cipher.DECRYPT_MODE, key, src);
	}

	private static byte[] doFinal(int mode, String key, byte[] src) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The key's bytes are cut or zero-padded to the 24 bytes DESede needs: a 10-byte key
			// gets 14 zero bytes, and bytes past 24 are dropped.
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 24), ALGORITHM));
			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
