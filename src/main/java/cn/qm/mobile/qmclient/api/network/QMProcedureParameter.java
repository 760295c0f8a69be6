/*
 * Holds one remote call (a route name, a method name and an argument array) and turns it into the
 * three string fields the request classes send. It also builds a hash fingerprint over those
 * fields and the app ID. Both getters rebuild their result from the current fields on each call,
 * so set the arguments with setParamters before reading either.
 */
package cn.qm.mobile.qmclient.api.network;

import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.security.QMHashTools;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 远程调用参数（路由名、方法名、参数）
 * 
 */
public class QMProcedureParameter {
	/** 远程对象路由名 **/
	private String mAdapterName;
	/** 远程方法名 **/
	private String mProcedureName;
	/** 远程方法参数 **/
	private Object[] mParameters = null;

	/**
	 * 构造函数
	 * 
	 * @param adapterName
	 *            远程对象路由名
	 * @param procedureName
	 *            远程方法名
	 */
	public QMProcedureParameter(String adapterName, String procedureName) {
		this.mAdapterName = adapterName;
		this.mProcedureName = procedureName;
	}

	/**
	 * 设置远程方法参数
	 * 
	 * @param paramters
	 *            参数列表
	 */
	public void setParamters(Object[] paramters) {
		this.mParameters = paramters;
	}

	/**
	 * 获取参数列表
	 */
	public Map<String, String> getParametersMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		JSONArray paramters = new JSONArray();
		// Null or empty arguments leave the array empty, so "params" is sent as "[]"; an element
		// that JSONArray rejects is logged and the loop moves on to the next one.
		if (this.mParameters != null && this.mParameters.length > 0) {
			for (int i = 0; i < this.mParameters.length; i++) {
				try {
					paramters.put(i, this.mParameters[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		parametersMap.put("routeName", this.mAdapterName);
		parametersMap.put("methodName",
				this.mProcedureName);
		parametersMap.put("params", paramters.toString());
		return parametersMap;
	}

	/**
	 * 获取参数特征内码
	 */
	public String getParameterFingerprint() {
		StringBuilder plainStr = new StringBuilder();
		List<String> list = new ArrayList<String>();
		Map<String, String> parameterMap = this.getParametersMap();
		Set<String> keySet = parameterMap.keySet();
		for (String key : keySet) {
			list.add(key);
			list.add(parameterMap.get(key));
		}
		list.add(QMClientConfig.getAppID());
		// Keys and values are sorted together in one list, so HashMap order never affects the
		// result. For example, route "user", method "login", no arguments and app ID "A1"
		// concatenate to "A1[]loginmethodNameparamsrouteNameuser". Route name, method name and app
		// ID must be non-null, because sorting compares every entry.
		Collections.sort(list);
		for (String str : list) {
			plainStr.append(str);
		}
		try {
			return QMHashTools.getSHA1(plainStr.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// The checked exception is rethrown unchecked, so callers of this method need not
			// declare it.
			throw new RuntimeException(e);
		}
	}

}
