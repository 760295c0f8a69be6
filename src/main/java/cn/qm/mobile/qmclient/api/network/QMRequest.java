/*
 * Base for sending one QMProcedureParameter to the server and reporting the outcome to a
 * QMResponseListener. Subclasses implement send using the fields set through the chainable
 * setters, the request URL and the token read fresh on each call.
 */
package cn.qm.mobile.qmclient.api.network;

import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;

/**
 * 网络请求封装
 * 
 */
public abstract class QMRequest {
	/** 请求的远程方法参数 **/
	protected QMProcedureParameter mParameters;
	/** 回调处理句柄 **/
	protected QMResponseListener mListener;
	/** 消息头标识设备ID */
	public static final String QM_HEADER_DEVICEID = "qm_device_id";
	/** 消息头标识单点登录ID */
	public static final String QM_HEADER_TOKEN = "mmd-token";
	/** 消息头标识参数HASH */
	public static final String QM_HEADER_HASH = "qm_parameter_hash";

	/** 获取请求URL **/
	protected String getRequestURL() {
		// Appends "/route/getdata.rest" to the configured host URL, so a host URL that ends in a
		// slash yields a double slash.
		return String.format("%s/%s", QMClientConfig.getHostURL(),
				"route/getdata.rest");
	}

	/**
	 * 发送请求
	 */
	public abstract QMRequest send();

	/**
	 * 设置参数
	 */
	public QMRequest setParameters(QMProcedureParameter paramter) {
		this.mParameters = paramter;
		return this;
	}

	/**
	 * 设置回调
	 */
	public QMRequest setListener(QMResponseListener listener) {
		this.mListener = listener;
		return this;
	}

	/**
	 * 获取令牌
	 */
	protected String getToken() {
		return QMAuthorizationManager.getInstace().getToken();
	}
}
