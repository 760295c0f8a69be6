/*
 * Exposes token saving and logout to Cordova JavaScript by passing them to the shared
 * QMAuthorizationManager, which must already have been created. setToken reads the token field of
 * the first argument object, and logout takes no arguments.
 */
package cn.qm.mobile.qmclient.plugin.core;

import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QMAuthorityManagerPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // setToken and logout report true; any other action is unknown.
        if("setToken".equals(action)){
            JSONObject authObject = args.optJSONObject(0);
            if(authObject == null) throw new NullPointerException("AuthObject is null");
            String token = authObject.optString("token");
            // A missing token field becomes an empty string, which saveToken rejects with an
            // exception.
            QMAuthorizationManager.getInstace().saveToken(token);
            callbackContext.success();
            result = true;
        }else  if("logout".equals(action)){
            QMAuthorizationManager.getInstace().logout();
            callbackContext.success();
            result = true;
        }

        return result;
    }
}
