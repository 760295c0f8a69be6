package cn.qm.mobile.qmclient.api.security;

/**
 * 用户身份管理单点登录监听
 * <p>
 * 用法如：
 * <code> ssoManager.login("username","password",onSSOLoginCompleteListener);
 * </code>
 * 
 */
public interface OnSSOLoginCompleteListener {

	/**
	 * 成功的回调函数
	 */
	void onSuccess();

	/**
	 * 失败的回调函数
	 */
	void onError();

}
