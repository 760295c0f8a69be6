package cn.qm.mobile.qmclient.api.security;

import android.content.Context;

import cn.qm.mobile.qmclient.api.QMClient;
import cn.qm.mobile.qmclient.api.network.QMProcedureParameter;
import cn.qm.mobile.qmclient.api.network.QMResponse;
import cn.qm.mobile.qmclient.api.network.QMResponseListener;

import org.json.JSONObject;

/**
 * 用户身份管理单点登录
 * <p>
 * 用法如：
 * <code> QMSSOManager ssoManager = new QMSSOManager(context); ssoManager.login("username","password",onSSOLoginCompleteListener); </code>
 * 
 */
public class QMSSOManager {

	/**
	 * Client对象
	 */
	private QMClient mClient;
	/**
	 * 上下文
	 */
	private Context mContext;

	public QMSSOManager(Context context) {

		this.mContext = context;
		this.mClient = new QMClient(context);

	}

	
	/**
	 * 执行SSO单点登录流程：
	 * <p>
	 * 调用AuthAdapter的ssoLogin过程，
	 * 通过{@link OnSSOLoginCompleteListener}的回调函数返回结果
	 * @param username:SSO登录用户名
	 * @param password:SSO登录密码
	 * @param listener:返回结果监听器
	 */
	public void login(final String username, final String password, final OnSSOLoginCompleteListener listener) {
		// Procedure参数
		QMProcedureParameter procedureParameter = new QMProcedureParameter("AuthAdapter", "ssoLogin");
		procedureParameter.setParamters(new Object[] { username, password });

		// 执行Procedure调用，处理返回结果
		mClient.invokeProcedure(procedureParameter, new QMResponseListener() {

			@Override
			public void onSuccess(QMResponse response) {
				// The result object is read but not used; only isSuccess decides the outcome.
				JSONObject result = (JSONObject) response.getResultObject();

				// 判断是否成功
				if (response.isSuccess()) {
					listener.onSuccess();
				} else {
					// A response delivered to onSuccess but not marked successful is a refused login.
					listener.onError();
				}
			}

			@Override
			public void onError(QMResponse response) {

				// No response details reach the listener; onError takes no arguments.
				listener.onError();
			}
		});
	}

}
