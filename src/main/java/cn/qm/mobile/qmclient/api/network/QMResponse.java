package cn.qm.mobile.qmclient.api.network;

import org.json.JSONObject;

/**
 * 网络请求返回
 * 
 */

public class QMResponse {
	private JSONObject mJSONObject;

	public QMResponse(JSONObject jsonObject) {
		mJSONObject = jsonObject;
	}

	/** 获取原始JSON数据 **/
	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	/** 获取请求是否成功 **/
	public boolean isSuccess() {
		// optBoolean gives false when "success" is absent or not a boolean.
		return mJSONObject.optBoolean("success");
	}

	/** 获取返回码 **/
	public int getCode() {
		// Reads "code", as the server and the local error body write it; yields 0 when the key is
		// missing.
		return mJSONObject.optInt("code");
	}

	/** 获取错误信息 **/
	public String getMessage() {
		return mJSONObject.optString("message");
	}

	/** 获取远程方法返回对象 **/
	public Object getResultObject() {
		// Null when "data" is absent; the type depends on the JSON value.
		return mJSONObject.opt("data");
	}
}
