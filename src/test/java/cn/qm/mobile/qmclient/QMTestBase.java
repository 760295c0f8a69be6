package cn.qm.mobile.qmclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.qm.mobile.qmclient.api.QMClient;
import cn.qm.mobile.qmclient.api.security.QMDeviceTools;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sets the device's IMEI and forgets the device tools of an earlier test's application. */
@RunWith(RobolectricTestRunner.class)
public abstract class QMTestBase {
	protected static final String IMEI = "861234567890123";
	protected Application app;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setDevice(IMEI);
	}

	/** The device has this IMEI, and no device ID is stored yet. */
	protected void setDevice(String imei) throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		app.getSharedPreferences("qm_local_data", Context.MODE_PRIVATE).edit().clear().commit();
		Field tools = QMDeviceTools.class.getDeclaredField("QM_DEVICE_TOOLS");
		tools.setAccessible(true);
		tools.set(null, null);
	}

	protected QMClient newClient() {
		return new QMClient(app);
	}
}
