package cn.qm.mobile.qmclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cn.qm.mobile.qmclient.api.QMClient;
import cn.qm.mobile.qmclient.api.security.OnSSOLoginCompleteListener;
import cn.qm.mobile.qmclient.api.security.QMDeviceTools;
import cn.qm.mobile.qmclient.api.security.QMSSOManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android under Robolectric: each test starts on a device with an IMEI and no stored device ID; the
 * settings, the main looper and SSO login as the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QMTestBase {
	protected static final String IMEI = "861234567890123";
	protected Application app;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, so each starts with the same IMEI and nothing stored.
		setDevice(IMEI);
	}

	/** The device has this IMEI, and no device ID is stored yet. */
	protected void setDevice(String imei) throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		// Clears the preferences file so no device ID from an earlier test is read back.
		app.getSharedPreferences("qm_local_data", Context.MODE_PRIVATE).edit().clear().commit();
		// Nulls the static QM_DEVICE_TOOLS, so an instance made for an earlier IMEI is not reused.
		Field tools = QMDeviceTools.class.getDeclaredField("QM_DEVICE_TOOLS");
		tools.setAccessible(true);
		tools.set(null, null);
	}

	protected QMClient newClient() {
		return new QMClient(app);
	}

	/** Points the manifest's QM_HOST_URL at url. */
	protected void setHostURL(String url) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		// Puts the URL in the meta-data and reinstalls the package, so that getApplicationInfo in
		// QMClient sees it.
		info.applicationInfo.metaData.putString("QM_HOST_URL", url);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until poll gives a value, for waitMillis at most. */
	public static <T> T await(Callable<T> poll, long waitMillis) throws Exception {
		// Sleeps 20 ms between polls so other threads can finish, and idles the main looper to run
		// what they posted there. Gives null on timeout.
		long end = System.currentTimeMillis() + waitMillis;
		T value = poll.call();
		while (value == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			value = poll.call();
		}
		return value;
	}

	/** QMSSOManager.login: which callback came. */
	protected String login(Context context, String username, String password) throws Exception {
		final String[] callback = new String[1];
		new QMSSOManager(context).login(username, password, new OnSSOLoginCompleteListener() {
			public void onSuccess() {
				callback[0] = "onSuccess";
			}

			public void onError() {
				callback[0] = "onError";
			}
		});
		return await(() -> callback[0], 10000);
	}
}
