/*
 * Chooses the request subclass from an HTTP method name: "POST" in any letter case gives
 * QMAsyncPostRequest, and anything else, including null, gives QMAsyncGetRequest.
 */
package cn.qm.mobile.qmclient.api.network;

import cn.qm.mobile.qmclient.api.network.asynchttpbridge.QMAsyncGetRequest;
import cn.qm.mobile.qmclient.api.network.asynchttpbridge.QMAsyncPostRequest;

/**
 * 请求工厂类
 */
public class QMRequestFactory {

	/**
	 * 创建请求类，默认为GET方法
	 * 
	 * @param httpMethod
	 *            请求方法名，"GET" / "POST"
	 * 
	 * @return 请求实例
	 */
	public static QMRequest create(String httpMethod) {
		// Null is tested first because toUpperCase would throw on it; values such as "put" or ""
		// fall through to GET.
		if (httpMethod != null
				&& "POST".equals(httpMethod.toUpperCase())) {
			return new QMAsyncPostRequest();
		} else {
			return new QMAsyncGetRequest();
		}
	}

	/**
	 * 创建请求类，默认为GET方法
	 * 
	 * @return 请求实例
	 */
	public static QMRequest create() {
		return create(null);
	}
}
