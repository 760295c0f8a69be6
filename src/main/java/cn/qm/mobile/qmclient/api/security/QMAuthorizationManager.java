/*
 * Keeps the signed-in user's profile and access tokens, and encrypts both before storing them.
 * create sets a static instance and getInstace reads it back, so create must run before any
 * caller, such as the Cordova plugin, asks for it. The profile goes to private SharedPreferences,
 * encrypted with the key appID$deviceID and Base64-encoded. Tokens go through QMDataSharing,
 * encrypted with the device ID alone. Both keys come from QMClientConfig, so a read only succeeds
 * with the same IDs that were in place at write time.
 */
package cn.qm.mobile.qmclient.api.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.appgroup.QMDataSharing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息管理类
 * <p>
 * 用户信息管理类主要提供了设置和获取用户信息的相关操作方法，以及通过组内共享区保存Token。<br/>
 * 使用<code>QMAuthorizationManager.create(cordova.getActivity())</code>创建工具类<br/>
 * 使用如下例子：
 * <code>QMAuthorizationManager mAuthorityManager = QMAuthorizationManager.create(cordova.getActivity());</code>
 *
 */
public class QMAuthorizationManager {
	 
	/**
	 * 授权管理器
	 */
	private static QMAuthorizationManager AUTHORIZATION_MANAGER;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 共享数据
	 */
	private QMDataSharing mDataSharing;
	
	/**
	 * @param context 初始化组件基本对象
	 */
	private QMAuthorizationManager(Context context){
		// The application's context, so the shared instance keeps no activity alive.
		this.mContext = context.getApplicationContext();
		// Built once here and reused by every token method, which is why init has nothing left to
		// do.
		mDataSharing = new QMDataSharing(mContext);
	}
	
	/**
	 * 创建授权管理器<p>
	 * 如果第二次执行此方法，则将创建一个新的对象并替换原有的对象<br/>
	 * 
	 * 实例创建语法：QMAuthorizationManager mAuthorizationManager = QMAuthorizationManager.create(context);
	 * 
	 * @param context 创建授权管理器的Main Activity或Service
	 * @return 返回{@link QMAuthorizationManager}类型的对象引用
	 */
	public static QMAuthorizationManager create(Context context){
		// Each call replaces the shared instance, and references taken earlier keep pointing to
		// the old object.
		AUTHORIZATION_MANAGER = new QMAuthorizationManager(context);
		return AUTHORIZATION_MANAGER;
	}

	/**
	 * 获取授权管理器<p>
	 * 必须使用<code>create()</code>方法先创建后获取返回创建的实例，否则返回null<br/>
	 * 
	 * 实例获取语法：QMAuthorizationManager mAuthorizationManager = QMAuthorizationManager.getInstace();
	 * 
	 * @return 返回{@link QMAuthorizationManager}类型的对象引用
	 */
	public static QMAuthorizationManager getInstace(){
		// Null until create has been called once.
		return AUTHORIZATION_MANAGER;
	}
	
	/**
	 * 初始化方法（目前为空实现）
	 */
	public void init(){
		
		// 已在对象创建时初始化了DataSharing
	}

	
	/**
	 * 保存用户信息，加密后存入SharedPreferences
	 * 
	 * @param userInfo 用户信息
	 */
	public void setUserInfo(JSONObject userInfo){
		if(userInfo == null) throw new RuntimeException("user info is null");
		String appID = QMClientConfig.getAppID();
		String deveiceID = QMClientConfig.getDeviceID();
		
		//数据加密
		byte[] encryptData = QMEncryptUtil.encryptMode(String.format("%s$%s", appID,deveiceID), userInfo.toString().getBytes());
		String encryptDataStr = Base64.encodeToString(encryptData,Base64.DEFAULT);
		SharedPreferences sharePre = mContext.getSharedPreferences("QM_SECURITY_USER_INFO",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		// The entry name embeds the app ID, so apps sharing this preferences file keep separate
		// profiles; commit writes synchronously.
		editor.putString(String.format("user_info_%s", QMClientConfig.getAppID()), encryptDataStr);
		editor.commit();
	}
	
	
	/**
	 * 获取用户信息
	 * 
	 * @return 解密后的用户信息，解析失败时返回空对象
	 */
	public JSONObject getUserInfo(){
		SharedPreferences sharePre = mContext.getSharedPreferences("QM_SECURITY_USER_INFO",Context.MODE_PRIVATE);
		// With no stored profile, the default "[]" is decoded and decrypted instead. Any text that
		// does not parse as a JSON object falls to the catch below and yields an empty object.
		String userInfoJson = sharePre.getString(String.format("user_info_%s", QMClientConfig.getAppID()),"[]");
		//解密
		byte[] dataBytes = Base64.decode(userInfoJson, Base64.DEFAULT);
		String appID = QMClientConfig.getAppID();
		String deveiceID = QMClientConfig.getDeviceID();
		byte[] decodeDataBytes = QMEncryptUtil.decryptMode(String.format("%s$%s", appID,deveiceID), dataBytes);
		String decodeStr = new String(decodeDataBytes);
		JSONObject result = null;
		try {
			result =  new JSONObject(decodeStr);
		} catch (JSONException e) {
			e.printStackTrace();
			result =  new JSONObject();
		}
		return result;
	}

	/**
	 * 获取Token信息
	 * 
	 * @return string 返回字符串
	 */
	public String getToken(){

		// Tokens decrypt with the device ID alone, the same key saveToken uses. Null means nothing
		// is stored or decryption returned null.
		byte[] result = mDataSharing.getSharedTokenData(".auth_token");
		if(result != null){
			byte[] unEncryptData = QMEncryptUtil.decryptMode(QMClientConfig.getDeviceID(), result);
			if(unEncryptData != null){
				return new String(unEncryptData);
			}
		}
		return null;

	}

	/**
	 * 保存Token信息
	 * 
	 * @param token token信息
	 */
	public void saveToken(String token){

		// Null and empty tokens are refused; clearing goes through logout instead.
		if(TextUtils.isEmpty(token)) throw new NullPointerException("token is empty");

		mDataSharing.setSharedToken(".auth_token", QMEncryptUtil.encryptMode(QMClientConfig.getDeviceID(), token.getBytes()));

	}

	public void logout(){

		// Overwrites the default token with an encrypted empty string rather than removing it, so
		// a later getToken reads back that entry.
		mDataSharing.setSharedToken(".auth_token", QMEncryptUtil.encryptMode(QMClientConfig.getDeviceID(), ("".getBytes())));

	}
	
	/**
	 * 保存Token信息
	 * 
	 * @param appid 指定保存到某一appID
	 * @param token token信息
	 */
	public void saveToken(String appid,String token){

		// The app ID is inserted into the key, e.g. "demo" gives ".demo.auth_token", so per-app
		// tokens never overwrite the default ".auth_token" entry.
		String appIdKey = String.format(".%s.auth_token",appid);
		mDataSharing.setSharedToken(appIdKey, QMEncryptUtil.encryptMode(QMClientConfig.getDeviceID(), token.getBytes()));

	}

	/**
	 * 获取Token信息
	 * 
	 * @param appid 指定获取某一appID对应的token
	 * @return string 返回字符串
	 */
	public String getToken(String appid){
		
		String appKey = String.format(".%s.auth_token", appid);
		byte[] result = mDataSharing.getSharedTokenData(appKey);
		if(result != null){
			byte[] unEncryptData = QMEncryptUtil.decryptMode(QMClientConfig.getDeviceID(), result);
			if(unEncryptData != null){
				return new String(unEncryptData);
			}
		}
		return null;

	}
}
