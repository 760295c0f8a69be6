/*
 * Checks the library's parts directly under Robolectric: how the device ID is derived and kept,
 * per-app token storage and logout, user info storage, the request parameter map and fingerprint,
 * and the request queue. Most tests build a client first, since that loads the configuration and
 * creates the authorization manager.
 */
package cn.qm.mobile.qmclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import cn.qm.mobile.qmclient.QMTestBase;
import cn.qm.mobile.qmclient.api.network.QMProcedureParameter;
import cn.qm.mobile.qmclient.api.network.QMRequest;
import cn.qm.mobile.qmclient.api.network.QMRequestFactory;
import cn.qm.mobile.qmclient.api.network.QMRequestQueue;
import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;
import cn.qm.mobile.qmclient.api.security.QMDeviceTools;
import cn.qm.mobile.qmclient.api.security.QMHashTools;

import org.json.JSONObject;
import org.junit.Test;

public class QMLibraryTest extends QMTestBase {

	@Test
	public void deviceIdHashesImeiAndPackageOnceThenReadsItBack() throws Exception {
		newClient();
		// The ID is the SHA-1 of IMEI, "$" and package name, here of
		// "861234567890123$cn.qm.mobile.qmclient".
		String expected = QMHashTools.getSHA1(IMEI + "$cn.qm.mobile.qmclient");
		assertEquals(expected, QMClientConfig.getDeviceID());
		// A new IMEI after the first derivation must not change the ID, which is read back from
		// storage.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("1");
		assertEquals(expected, QMDeviceTools.getInstance(app).initDevice());
	}

	@Test
	public void deviceIdInAGroupHashesSharedUserIdAndImei() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.sharedUserId = "cn.qm.group";
		shadowOf(app.getPackageManager()).installPackage(info);
		newClient();
		// With a sharedUserId the order flips to sharedUserId, "$", IMEI, and the package name
		// drops out.
		assertEquals(QMHashTools.getSHA1("cn.qm.group$" + IMEI), QMClientConfig.getDeviceID());
	}

	@Test
	public void tokensByDefaultPerAppAndAfterLogout() {
		newClient();
		QMAuthorizationManager manager = QMAuthorizationManager.getInstace();
		// With nothing stored yet, the default token is null.
		assertNull(manager.getToken());
		manager.saveToken("t-default");
		manager.saveToken("demo", "t-demo");
		assertEquals("t-default", manager.getToken());
		assertEquals("t-demo", manager.getToken("demo"));
		assertNull(manager.getToken("other"));
		// logout leaves "" as the default token rather than null, and keeps named tokens.
		manager.logout();
		assertEquals("", manager.getToken());
		assertEquals("t-demo", manager.getToken("demo"));
		// a token that another device encrypted does not decrypt here
		QMClientConfig.DEVICE_ID = "another-device-id-0123456789";
		assertNull(manager.getToken("demo"));
	}

	@Test
	public void userInfoRoundTripAndEmptyWhenNothingStored() throws Exception {
		newClient();
		QMAuthorizationManager manager = QMAuthorizationManager.getInstace();
		// An empty store gives an empty object, not null.
		assertEquals(0, manager.getUserInfo().length());
		manager.setUserInfo(new JSONObject("{\"name\":\"zhang\",\"age\":30}"));
		JSONObject info = manager.getUserInfo();
		assertEquals("zhang", info.getString("name"));
		// The number comes back as an int, so value types survive the round trip.
		assertEquals(30, info.getInt("age"));
	}

	@Test
	public void parametersMapAndFingerprint() {
		newClient();
		QMProcedureParameter parameter = new QMProcedureParameter("WeatherAdapter", "findWeather");
		// Without setParamters, params is the empty JSON array.
		assertEquals("[]", parameter.getParametersMap().get("params"));
		String empty = parameter.getParameterFingerprint();
		parameter.setParamters(new Object[] { "beijing", 1 });
		assertEquals("WeatherAdapter", parameter.getParametersMap().get("routeName"));
		assertEquals("findWeather", parameter.getParametersMap().get("methodName"));
		assertEquals("[\"beijing\",1]", parameter.getParametersMap().get("params"));
		String fingerprint = parameter.getParameterFingerprint();
		// 40 characters is the length of a SHA-1 in hex.
		assertEquals(40, fingerprint.length());
		assertNotEquals(empty, fingerprint);
		// The same inputs give the same fingerprint; changing APP_ID alone changes it.
		assertEquals(fingerprint, parameter.getParameterFingerprint());
		QMClientConfig.APP_ID = "another-app";
		assertNotEquals(fingerprint, parameter.getParameterFingerprint());
	}

	@Test
	public void requestQueueKeepsOrderAndClears() {
		QMRequestQueue queue = QMRequestQueue.getInstance();
		QMRequest first = QMRequestFactory.create();
		// A lowercase method name is accepted.
		QMRequest second = QMRequestFactory.create("post");
		queue.addRequest(first);
		// A null request is not queued, so the next two dequeues give first and then second.
		queue.addRequest(null);
		queue.addRequest(second);
		assertSame(first, queue.dequeueRequest());
		assertSame(second, queue.dequeueRequest());
		// An empty queue gives null instead of throwing.
		assertNull(queue.dequeueRequest());
		queue.addRequest(first);
		queue.clear();
		assertNull(queue.dequeueRequest());
	}
}
