/*
 * Sends a QMRequest as an HTTP POST through loopj's AsyncHttpClient, with the parameter map sent
 * as form fields in the body. send checks that parameters and listener are present, sets the
 * device-ID and token headers, and posts. A JsonHttpResponseHandler later wraps the reply in a
 * QMResponse for the listener's onSuccess or onError. The client is static and shared by every
 * instance of this class.
 */
package cn.qm.mobile.qmclient.api.network.asynchttpbridge;

import android.text.TextUtils;

import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.network.QMRequest;
import cn.qm.mobile.qmclient.api.network.QMResponse;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于{@code AsyncHttpClient}的POST请求实现
 * 
 */

public class QMAsyncPostRequest extends QMRequest {
	private static final String LOG_TAG = QMAsyncPostRequest.class.toString();
	/** Http 请求对象 **/
	private static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();

	@Override
	public QMRequest send() {
		// Parameters and listener must both be set before send; a missing one throws before
		// anything is sent.
		if (this.mParameters == null) {
			throw new RuntimeException("paramter is null");
		}
		if (this.mListener == null) {
			throw new RuntimeException("listener is null");
		}
		Map<String, String> parametersMap = this.mParameters
				.getParametersMap();
		// 请求实体
		final RequestParams params = new RequestParams();
		for (String key : parametersMap.keySet()) {
			params.put(key, parametersMap.get(key));
		}
		// 添加请求头部：设备ID
		ASYNC_HTTP_CLIENT.addHeader(QMRequest.QM_HEADER_DEVICEID,
				QMClientConfig.getDeviceID());
		// 添加单点令牌
		if (TextUtils.isEmpty(this.getToken())) {
			ASYNC_HTTP_CLIENT.addHeader(QMRequest.QM_HEADER_TOKEN, "");
		} else {
			ASYNC_HTTP_CLIENT.addHeader(QMRequest.QM_HEADER_TOKEN,
					this.getToken());
		}
		ASYNC_HTTP_CLIENT.post(this.getRequestURL(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						QMAsyncPostRequest.this.mListener
								.onSuccess(new QMResponse(response));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A body that is not JSON, such as an HTML error page, gets the local body too.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A failure without a JSON body gets a local one with success false, code
						// 500 and a connection-failure message, so the listener always receives a
						// non-null QMResponse.
						if (errorResponse == null) {
							errorResponse = new JSONObject();
							try {
								errorResponse.putOpt("success",
										false);
								errorResponse.putOpt("code", 500);
								errorResponse.putOpt(
										"message", "网络连接失败");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						QMAsyncPostRequest.this.mListener
								.onError(new QMResponse(errorResponse));
					}
				});
		// The POST runs asynchronously; this returns before the listener is called.
		return this;
	}
}
