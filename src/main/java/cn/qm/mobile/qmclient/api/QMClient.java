/*
 * Builds the client's shared configuration once from the app's manifest meta-data, then hands
 * procedure calls to requests built by QMRequestFactory. The constructor must run before any call,
 * because it fills the static QMClientConfig fields that requests and the device and authorization
 * helpers read.
 */
package cn.qm.mobile.qmclient.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.qm.mobile.qmclient.api.network.QMProcedureParameter;
import cn.qm.mobile.qmclient.api.network.QMRequestFactory;
import cn.qm.mobile.qmclient.api.network.QMResponseListener;
import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;
import cn.qm.mobile.qmclient.api.security.QMDeviceTools;

/**
 * 客户端入口
 * <p>
 * 创建时载入配置并创建{@link QMAuthorizationManager}
 */
public class QMClient {

	public QMClient(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// String.valueOf accepts a numeric meta-data value as well as a string, so 1001
			// becomes "1001".
			QMClientConfig.APP_ID = String.valueOf(metaData.get("QM_APP_ID"));
			QMClientConfig.HOST_URL = metaData.getString("QM_HOST_URL");
		} catch (PackageManager.NameNotFoundException e) {
			// Without its own package info there is no configuration, so construction fails
			// outright.
			throw new RuntimeException(e);
		}
		QMClientConfig.DEVICE_ID = QMDeviceTools.getInstance(context).initDevice();
		QMAuthorizationManager.create(context);
	}

	/**
	 * 执行远程方法调用（GET）
	 */
	public void invokeProcedure(QMProcedureParameter parameter, QMResponseListener listener) {
		QMRequestFactory.create().setParameters(parameter).setListener(listener).send();
	}

	/**
	 * 执行Hybird页面的远程方法调用（POST）
	 */
	public void invokeProcedureByHybird(QMProcedureParameter parameter, QMResponseListener listener) {
		QMRequestFactory.create("POST").setParameters(parameter).setListener(listener).send();
	}
}
