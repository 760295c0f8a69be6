/*
 * Derives a device identifier once and caches it in private preferences "qm_local_data" under
 * "device_id". initDevice returns the cached value when present. Otherwise it hashes the telephony
 * device ID with either the app's package name or its sharedUserId, then saves the result. Apps
 * sharing a sharedUserId therefore derive the same identifier on one device, while standalone apps
 * get one per package. getDeviceID only reads the cache and returns null before initDevice has
 * run.
 */
package cn.qm.mobile.qmclient.api.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

public class QMDeviceTools {
    private static QMDeviceTools QM_DEVICE_TOOLS = null;
    TelephonyManager mTelephonyManager;
    private Context mContext;

    /**
     * Lazily built singleton; the first context passed is kept and later ones are ignored.
     */
    public static QMDeviceTools getInstance(Context context) {
        if (QM_DEVICE_TOOLS == null)
            QM_DEVICE_TOOLS = new QMDeviceTools(context);
        return QM_DEVICE_TOOLS;
    }

    private QMDeviceTools(Context context) {
        this.mContext = context.getApplicationContext();
        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String getDeviceSystemID() {
        String deviceID = mTelephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceID))
            throw new RuntimeException("Can`t get device ID");
        String systemID = null;
        String appPkg = mContext.getPackageName();
        PackageInfo packageIfno = null;
        try {
            packageIfno = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            systemID = packageIfno.sharedUserId;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (TextUtils.isEmpty(systemID)) { // 不具备sharedUserId的单体应用
            String deviceIDTmp = deviceID + "$" + appPkg;
            try {
                deviceID = QMHashTools.getSHA1(deviceIDTmp);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If SHA-1 is unavailable, Base64 of the same string is used; trim drops the
                // trailing newline that DEFAULT encoding adds.
                deviceID = Base64.encodeToString(deviceIDTmp.getBytes(), Base64.DEFAULT).trim();
            }
        } else {// 具有sharedUserId的组内应用
            // For group members the shared user ID comes first, e.g. "grp" and "123" hash
            // "grp$123", so every app in the group gets the same result.
            String deviceIDTmp = systemID + "$" + deviceID;
            try {
                deviceID = QMHashTools.getSHA1(deviceIDTmp);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                deviceID = Base64.encodeToString(deviceIDTmp.getBytes(), Base64.DEFAULT).trim();
            }
        }
        return deviceID;
    }

    public String initDevice() {
        String deviceId = getDeviceID(mContext);
        // Only the first call on an install computes and stores an ID; later calls return the
        // stored one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceSystemID();
            SharedPreferences.Editor editor = mContext.getSharedPreferences("qm_local_data",
                    Context.MODE_PRIVATE).edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }
        return deviceId;
    }

    public static String getDeviceID(Context context) {
        return context.getSharedPreferences("qm_local_data", Context.MODE_PRIVATE).getString("device_id", null);
    }
}
