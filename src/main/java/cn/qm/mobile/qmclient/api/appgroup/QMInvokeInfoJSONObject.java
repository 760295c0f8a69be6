/*
 * A JSONObject holding the fields of a group invocation: the caller's app ID, the target scheme
 * and a nested parameter object. QMInvokeAppUtil serialises, encrypts and sends it, then rebuilds
 * it on the receiving side.
 */
package cn.qm.mobile.qmclient.api.appgroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组内应用调用信息
 */
public class QMInvokeInfoJSONObject extends JSONObject {
	static final String TARGET_SCHEME = "targetScheme";

	public QMInvokeInfoJSONObject() {
	}

	public QMInvokeInfoJSONObject(String json) throws JSONException {
		super(json);
	}

	/** 设置调用方应用ID **/
	public void setSourceAppID(String appID) {
		putValue("sourceAppID", appID);
	}

	/** 设置被调用应用的scheme **/
	public void setTargetScheme(String scheme) {
		putValue(TARGET_SCHEME, scheme);
	}

	/** 设置传递的参数 **/
	public void setParameter(JSONObject parameter) {
		putValue("parameter", parameter);
	}

	/** 获取传递的参数 **/
	public JSONObject getParameter() {
		return optJSONObject("parameter");
	}

	private void putValue(String name, Object value) {
		try {
			// putOpt does nothing when the value is null, so a null argument leaves any earlier
			// value in place.
			putOpt(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
