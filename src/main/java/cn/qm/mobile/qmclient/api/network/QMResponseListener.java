/*
 * Callbacks through which a sent request reports its JSON reply or its failure.
 */
package cn.qm.mobile.qmclient.api.network;

/**
 * 请求回调监听
 * 
 */
public interface QMResponseListener {
	public void onSuccess(QMResponse response);

	public void onError(QMResponse response);
}
