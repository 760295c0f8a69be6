/*
 * Starts other installed apps through ACTION_VIEW intents on a scheme URI and carries call data to
 * them. For group apps the invocation JSON is encrypted with a shared key, Base64-encoded and put
 * in one string extra. The receiving side reverses those steps and rebuilds the JSON object.
 */
package cn.qm.mobile.qmclient.api.appgroup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import cn.qm.mobile.qmclient.api.security.QMEncryptUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用调用工具
 */
public class QMInvokeAppUtil {
	/** 调用成功 **/
	public static final int INVOKE_SUCCESS = 0;
	/** 没有应用响应该scheme **/
	private static final int APP_NOT_INSTALLED = 1;
	/** 组内调用信息在Intent中的名称 **/
	private static final String EXTRA_INVOKE_INFO = "invokeInfo";

	/**
	 * 打开响应scheme的应用
	 * 
	 * @return 0 成功，其他为错误码
	 */
	public static int invokeApplication(Activity activity, String scheme, Bundle parameter) {
		// A null intent means no activity resolves the scheme, so the call returns code 1 before
		// anything starts.
		Intent intent = viewIntent(activity, scheme);
		if (intent == null) {
			return APP_NOT_INSTALLED;
		}
		intent.putExtras(parameter);
		activity.startActivity(intent);
		return INVOKE_SUCCESS;
	}

	/**
	 * 打开组内应用，调用信息以key加密后传递
	 * 
	 * @return 0 成功，其他为错误码
	 */
	public static int invokeInnerGroupApplication(Activity activity, QMInvokeInfoJSONObject invokeInfo, String key) {
		Bundle parameter = new Bundle();
		byte[] encryptData = QMEncryptUtil.encryptMode(key, invokeInfo.toString().getBytes());
		// Base64 turns the cipher bytes into text that fits a string extra; the receiver decodes
		// with the same DEFAULT flags.
		parameter.putString(EXTRA_INVOKE_INFO, Base64.encodeToString(encryptData, Base64.DEFAULT));
		return invokeApplication(activity, invokeInfo.optString(QMInvokeInfoJSONObject.TARGET_SCHEME), parameter);
	}

	/**
	 * 读取组内应用传来的调用信息，没有或无法解密时返回null
	 */
	public static JSONObject getInvokeInfoFromGroupApplication(Intent intent, String key,
			Class<? extends JSONObject> infoClass) {
		String invokeInfo = intent.getStringExtra(EXTRA_INVOKE_INFO);
		if (invokeInfo == null) {
			return null;
		}
		// decryptMode answers null when the key does not fit, and that becomes a null result here.
		byte[] data = QMEncryptUtil.decryptMode(key, Base64.decode(invokeInfo, Base64.DEFAULT));
		if (data == null) {
			return null;
		}
		try {
			// Reflection needs infoClass to have a public constructor taking the JSON string, as
			// QMInvokeInfoJSONObject has; any failure gives null.
			return infoClass.getConstructor(String.class).newInstance(new String(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询本地已安装应用响应的scheme
	 */
	public static String[] queryAppsBySchemes(Activity activity, String[] schemes) {
		List<String> installed = new ArrayList<String>();
		for (String scheme : schemes) {
			if (viewIntent(activity, scheme) != null) {
				installed.add(scheme);
			}
		}
		return installed.toArray(new String[installed.size()]);
	}

	/**
	 * 打开scheme的Intent，没有已安装应用响应时返回null
	 */
	private static Intent viewIntent(Activity activity, String scheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
	}
}
