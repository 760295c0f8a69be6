/*
 * Bridges Cordova JavaScript calls to the native client. execute matches the action name and hands
 * the argument array to one private handler, which replies through the callback context. Procedure
 * calls go to QMClient, app launches and parameter hand-off go to QMInvokeAppUtil, and shared data
 * goes to QMDataSharing encrypted with the device ID from QMClientConfig. Both helpers are built
 * in initialize, so execute depends on initialize having run first. Most handlers answer through
 * the callback, but backToInvoker only finishes the activity.
 */
package cn.qm.mobile.qmclient.plugin.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.qm.mobile.qmclient.api.QMClient;
import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.appgroup.QMDataSharing;
import cn.qm.mobile.qmclient.api.appgroup.QMInvokeAppUtil;
import cn.qm.mobile.qmclient.api.appgroup.QMInvokeInfoJSONObject;
import cn.qm.mobile.qmclient.api.network.QMProcedureParameter;
import cn.qm.mobile.qmclient.api.network.QMResponse;
import cn.qm.mobile.qmclient.api.network.QMResponseListener;
import cn.qm.mobile.qmclient.api.security.QMEncryptUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QMClient插件实现
 * <p>
 * <li>
 * function invokeProcedure(procedureParameterInfo,onSuccess,onError): 执行Procedure请求
 * """
 * <ul>
 * <li>
 * var procedureParameterInfo={
 * adapter:“WeatherAdapter”,
 * procedure:"findWeather",
 * parameters: [{city:”北京"}]
 * };
 * """
 * </ul>
 * </li>
 * <p>
 * <p>
 * <li>
 * function invokeApp(scheme,parameter): 调用其他app
 * """<br/>
 * <ul>
 * <li>scheme: 应用的scheme</li>
 * <li>parameter: 传递给其他app的参数</li>
 * </ul>
 * <li>
 * function invokeAppInGroup(scheme,parmeter,onSuccess,onError): 执行组内应用调用请求
 * """
 * <p>
 * <ul>
 * <li>scheme: 应用的scheme</li>
 * <li>parameter: 传递给其他app的参数,JSONObject类型</li>
 * <li>onSuccess: 调用成功时的回调函数</li>
 * <li>onError: 调用失败时的回调函数</li>
 * </ul>
 * <li>
 * function backToInvoker() 回到调用者（当你需要要返回时调用）
 * """
 * <ul>
 * <li>无参数</li>
 * </ul>
 * <li>
 * function getInvokeParameter : 获取调用传过来的参数（被调用时调用）
 * """
 * <ul>
 * <li>无参数</li>
 * </ul>
 * <li>
 * function queryAppsBySchemes(schemes,onSuccess) : 查询本地应用是否安装
 * """
 * <ul>
 * <li>schemes: 应用scheme的列表,数组类型。 例子：["com.demo.user://","com.demo.goods://"]</li>
 * <li>onSuccess: 成功回调函数。“回调函数的参数为本地已经安装的app列表”</li>
 * </ul>
 * <li>
 * function getDeviceID() : 获取设备ID
 * """
 * <ul>
 * <li>无参数</li>
 * </ul>
 * <li>
 * function setShareData(key,value) : 本地存数据到手机中（组内共享）
 * """
 * <ul>
 * <li>key: 保存数据的key，如token（请自定义），字符串类型</li>
 * <li>value: 保存的内容（加密保存），字符串类型</li>
 * </ul>
 * <li>
 * function getShareData(key,onSuccess) : 获取数据
 * """
 * <ul>
 * <li>key: 获取数据的key(与存储时用到的key相同)</li>
 * <li>onSuccess: 成功回调函数。“回调函数的参数为通过key对应的内容”</li>
 * </ul>
 * <br/>
 * </li>
 */

public class QMClientPlugin extends CordovaPlugin {

    /**
     * {@link QMClient}类对象
     */
    QMClient mQMClient;
    /**
     * {@link QMDataSharing}类对象
     */
    QMDataSharing mDataShare;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        // The base call stores cordova and webView; the handlers use this.cordova to reach the
        // activity.
        super.initialize(cordova, webView);

        // 初始化QMClient
        mQMClient = new QMClient(cordova.getActivity());

        // 初始化数据共享
        mDataShare = new QMDataSharing(cordova.getActivity());
    }

    /**
     * 此处为{@link CordovaPlugin}继承的方法
     * <p>
     * 进行消息的响应传递
     *
     * @param action          方法名/处理字符
     * @param args            参数字符数组
     * @param callbackContext 处理回调函数链接
     */
    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Any recognised action returns true even if its handler later reports an error through
        // the callback; false tells Cordova the action is unknown.
        boolean result = true;
        if ("invokeProcedure".equals(action)) {

            this.invokeProcedure(args, callbackContext);
        }
        else if ("invokeApp".equals(action)) {

            this.invokeApp(args, callbackContext);
        } else if ("invokeAppInGroup".equals(action)) {

            this.invokeAppInGroup(args, callbackContext);
        } else if ("backToInvoker".equals(action)) {

            this.backToInvoker();
        } else if ("getInvokeParameter".equals(action)) {

            this.getInvokeParameter(callbackContext);
        } else if ("queryAppsBySchemes".equals(action)) {

            this.queryAppsBySchemes(args, callbackContext);
        } else if ("getDeviceID".equals(action)) {

            this.getDeviceID(args, callbackContext);
        } else if ("setShareData".equals(action)) {

            this.setShareData(args, callbackContext);
        } else if ("getShareData".equals(action)) {

            this.getShareData(args, callbackContext);
        } else {
            // 不能识别的方法，返回失败标识
            result = false;
        }
        return result;
    }

    /**
     * 调用Procedure方法
     *
     * @param procedureParameterInfo:Procedure参数对象，如：
     *                                 <li><code>PROCEDURE_PARAMETER.adapter=”WeatherAdapter”;</code>
     *                                 <li><code>PROCEDURE_PARAMETER.procedure="findWeather";</code>
     *                                 <li><code>PROCEDURE_PARAMETER.parameters=[{city:”北京”}];</code>
     * @param callbackContext：回调函数
     */
    private void invokeProcedure(JSONArray procedureParameterInfo, final CallbackContext callbackContext) {

        // The first argument must be present; if it is missing, this throws here instead of
        // reaching the callback.
        if (procedureParameterInfo == null || procedureParameterInfo.length() == 0 || procedureParameterInfo.opt(0) == null)
            throw new RuntimeException("Receive wrong adapter parameters");

        JSONObject procedureParameterJSON = procedureParameterInfo.optJSONObject(0);

        // Missing adapter or procedure fields become empty strings rather than failing.
        String adapter = procedureParameterJSON.optString("adapter");
        String procedure = procedureParameterJSON.optString("procedure");
        JSONArray adapterParameter = procedureParameterJSON.optJSONArray("parameters");

        Object[] parameter = null;

        // A missing or empty parameters array leaves parameter null, not a zero-length array.
        // Otherwise each element is copied in order, e.g. [{city:"x"}] becomes a one-element array
        // holding that JSONObject.
        if (adapterParameter != null && adapterParameter.length() > 0) {
            parameter = new Object[adapterParameter.length()];
            for (int i = 0; i < adapterParameter.length(); i++) {
                parameter[i] = adapterParameter.opt(i);
            }
        }

        QMProcedureParameter procedureParameter = new QMProcedureParameter(adapter, procedure);
        procedureParameter.setParamters(parameter);


        // The response's JSON is passed unchanged to the JavaScript success or error callback.
        mQMClient.invokeProcedureByHybird(procedureParameter, new QMResponseListener() {

            @Override
            public void onSuccess(QMResponse response) {

                callbackContext.success(response.getJSONObject());
            }

            @Override
            public void onError(QMResponse response) {

                callbackContext.error(response.getJSONObject());
            }
        });
    }

    private void invokeAppInGroup(JSONArray params, CallbackContext callbackContext) {
        QMInvokeInfoJSONObject invokeInfo = new QMInvokeInfoJSONObject();
        invokeInfo.setSourceAppID(QMClientConfig.getAppID());
        // Argument 0 is the target scheme and argument 1, when given, a JSON object of parameters;
        // a non-object second argument becomes null.
        invokeInfo.setTargetScheme(params.optString(0));

        if (params.length() > 1)
            invokeInfo.setParameter(params.optJSONObject(1));

        // The device ID is sent along with the invoke info; getInvokeParameter passes the same ID
        // when it reads an incoming call.
        int resultCode = QMInvokeAppUtil.invokeInnerGroupApplication(cordova.getActivity(), invokeInfo, QMClientConfig.getDeviceID());

        switch (resultCode) {
            case QMInvokeAppUtil.INVOKE_SUCCESS:
                callbackContext.success("调用成功");
                break;
            default:
                // Any result other than INVOKE_SUCCESS is reported as its integer code to the
                // error callback.
                callbackContext.error(resultCode);
                break;
        }
    }

    private void invokeApp(JSONArray params, CallbackContext callbackContext) {

        // 目标应用的scheme
        String scheme = params.optString(0);

        Bundle parameter = new Bundle();
        Object invokeParameterObj = params.opt(1);
        // The second argument is sent as text, so an object arrives as its JSON string; a missing
        // or empty value adds no invokeParameter extra.
        String invokeParameter = invokeParameterObj != null ? invokeParameterObj.toString() : null;
        if (!TextUtils.isEmpty(invokeParameter))
            parameter.putString("invokeParameter", invokeParameter);


        int resultCode = QMInvokeAppUtil.invokeApplication(cordova.getActivity(), scheme, parameter);

        switch (resultCode) {
            case QMInvokeAppUtil.INVOKE_SUCCESS:
                callbackContext.success("调用成功");
                break;
            default:
                callbackContext.error(resultCode);
                break;
        }
    }

    /**
     * 获取荷载parameter.
     */
    private void getInvokeParameter(CallbackContext callbackContext) {
        Intent intent = this.cordova.getActivity().getIntent();

        if (intent != null) {
            // Reads the invoke info from the intent that started this activity, using the same
            // device ID the sender used. A missing intent, info or parameter each yields a null
            // success.
            QMInvokeInfoJSONObject invokeInfo = (QMInvokeInfoJSONObject) QMInvokeAppUtil.getInvokeInfoFromGroupApplication(intent,  QMClientConfig.getDeviceID(), QMInvokeInfoJSONObject.class);
            if (invokeInfo != null && invokeInfo.getParameter() != null)
                callbackContext.success(invokeInfo.getParameter());
            else {
                callbackContext.success((String) null);
            }
        } else {
            callbackContext.success((String) null);
        }
    }

    private void backToInvoker() {
        this.cordova.getActivity().finish();
    }

    private void queryAppsBySchemes(JSONArray params, CallbackContext callbackContext) {
        JSONArray schemeJSONArray = params.optJSONArray(0);

        String[] schemeArray = null;
        // A missing or empty scheme list skips the lookup and leaves schemeArray null, so the
        // reply is an empty array.
        if (schemeJSONArray != null && schemeJSONArray.length() > 0) {
            schemeArray = new String[schemeJSONArray.length()];
            for (int i = 0; i < schemeArray.length; i++) {
                schemeArray[i] = schemeJSONArray.optString(i);
            }

            // The utility's returned array replaces the input list, so the reply carries only what
            // it returns.
            schemeArray = QMInvokeAppUtil.queryAppsBySchemes(cordova.getActivity(), schemeArray);
        }

        JSONArray result = new JSONArray();

        if (schemeArray != null && schemeArray.length > 0) {
            for (String schemeName : schemeArray) {
                result.put(schemeName);
            }
        }

        // 返回安装应用的信息
        callbackContext.success(result);


    }

    private void getDeviceID(JSONArray params, CallbackContext callbackContext) {
        // Arguments are ignored; the ID comes from QMClientConfig.
        callbackContext.success(QMClientConfig.getDeviceID());
    }


    private void setShareData(JSONArray params, CallbackContext callbackContext) {
        String key = params.optString(0);
        // Argument 1 must be present because it is converted with toString; objects are stored as
        // their JSON text.
        String value = params.opt(1).toString();
        // Values are encrypted with the device ID, the same key QMAuthorizationManager uses for
        // tokens, and stored under the caller's key as given.
        this.mDataShare.setSharedToken(key, QMEncryptUtil.encryptMode(QMClientConfig.getDeviceID(), value.getBytes()));
        callbackContext.success();
    }

    private void getShareData(JSONArray params, CallbackContext callbackContext) {
        String key = params.optString(0);

        byte[] result = this.mDataShare.getSharedTokenData(key);

        if (result != null) {
            // Decrypts with the same device-ID key that setShareData used.
            byte[] unEncryptData = QMEncryptUtil.decryptMode(QMClientConfig.getDeviceID(), result);
            if (unEncryptData != null) {
                String resultStr = new String(unEncryptData);
                callbackContext.success(resultStr);
                return;

            }
        }

        // A missing key or a failed decryption answers success with no value rather than an error.
        callbackContext.success();

    }

}
