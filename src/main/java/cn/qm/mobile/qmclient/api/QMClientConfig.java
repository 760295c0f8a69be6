package cn.qm.mobile.qmclient.api;

/**
 * 客户端配置（应用ID、设备ID、服务器地址）
 * <p>
 * 由{@link QMClient}创建时从应用的meta-data载入
 */
public class QMClientConfig {
	/** 应用ID，meta-data QM_APP_ID **/
	static String APP_ID;
	/** 设备ID **/
	static String DEVICE_ID;
	/** 服务器地址，meta-data QM_HOST_URL **/
	static String HOST_URL;

	/** 获取应用ID **/
	public static String getAppID() {
		// All three values are null until a QMClient has been constructed in this process.
		return APP_ID;
	}

	/** 获取设备ID **/
	public static String getDeviceID() {
		return DEVICE_ID;
	}

	/** 获取服务器地址 **/
	public static String getHostURL() {
		return HOST_URL;
	}
}
