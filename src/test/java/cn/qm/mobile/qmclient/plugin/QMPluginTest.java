/*
 * Drives the QMClient and QMAuthorityManager plug-ins as a page would, through CordovaHost, and
 * checks both the encoded answers the page gets and the effects on the activity, the installed
 * apps and token storage. Answers read "STATUS payload", where a payload starting with s is a
 * string, n a number and N null.
 */
package cn.qm.mobile.qmclient.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.qm.mobile.qmclient.QMTestBase;
import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;

import org.junit.Test;

public class QMPluginTest extends QMTestBase {

	private CordovaHost host() throws Exception {
		return new CordovaHost(new Intent());
	}

	@Test
	public void invokeAppStartsTheAppThatAnswersTheScheme() throws Exception {
		CordovaHost.install(app, "demo");
		CordovaHost host = host();
		assertEquals("OK s调用成功", host.exec("QMClient", "invokeApp", "[\"demo://open\",{\"id\":7}]", 0));
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("demo://open", started.getDataString());
		// The plain invocation passes its JSON parameter as the invokeParameter string extra.
		assertEquals("{\"id\":7}", started.getStringExtra("invokeParameter"));
		// The error payload is QMInvokeAppUtil's code 1 for a scheme no app answers, and no
		// activity starts.
		assertEquals("ERROR n1", host.exec("QMClient", "invokeApp", "[\"missing://\"]", 0));
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void invokeAppInGroupHandsTheOpenedAppItsParameter() throws Exception {
		CordovaHost.install(app, "group");
		CordovaHost invoker = host();
		assertEquals("OK s调用成功",
				invoker.exec("QMClient", "invokeAppInGroup", "[\"group://\",{\"city\":\"北京\"}]", 0));
		Intent started = shadowOf(invoker.activity).getNextStartedActivity();
		// The started intent opens a second host, acting as the target app, which reads the
		// parameter back unchanged.
		CordovaHost opened = new CordovaHost(started);
		assertEquals("OK {\"city\":\"北京\"}", opened.exec("QMClient", "getInvokeParameter", "[]", 0));
		// A host opened without the extra answers null.
		assertEquals("OK N", host().exec("QMClient", "getInvokeParameter", "[]", 0));
		assertEquals("ERROR n1", invoker.exec("QMClient", "invokeAppInGroup", "[\"missing://\"]", 0));
	}

	@Test
	public void invokeParameterThatDoesNotDecryptGivesNull() throws Exception {
		CordovaHost.install(app, "group");
		CordovaHost invoker = host();
		invoker.exec("QMClient", "invokeAppInGroup", "[\"group://\",{\"city\":\"北京\"}]", 0);
		Intent started = shadowOf(invoker.activity).getNextStartedActivity();
		// A new IMEI with the stored device ID cleared makes the parameter fail to decrypt on the
		// opened side, so null comes back.
		setDevice("350000000000001");
		assertEquals("OK N", new CordovaHost(started).exec("QMClient", "getInvokeParameter", "[]", 0));
	}

	@Test
	public void backToInvokerFinishesTheActivity() throws Exception {
		CordovaHost host = host();
		// backToInvoker sends nothing back to the page; it only finishes the activity.
		assertNull(host.exec("QMClient", "backToInvoker", "[]", 0));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void queryAppsBySchemesReturnsTheInstalledOnes() throws Exception {
		CordovaHost.install(app, "user");
		CordovaHost.install(app, "goods");
		CordovaHost host = host();
		// Only installed schemes return, in request order; the JSON encoder writes each slash as
		// \/.
		assertEquals("OK [\"user:\\/\\/\",\"goods:\\/\\/\"]",
				host.exec("QMClient", "queryAppsBySchemes", "[[\"user://\",\"news://\",\"goods://\"]]", 0));
		// No argument at all gives an empty array.
		assertEquals("OK []", host.exec("QMClient", "queryAppsBySchemes", "[]", 0));
	}

	@Test
	public void getDeviceIDReturnsTheConfiguredID() throws Exception {
		CordovaHost host = host();
		// 40 hex characters, the length of a SHA-1.
		assertEquals(40, QMClientConfig.getDeviceID().length());
		assertEquals("OK s" + QMClientConfig.getDeviceID(), host.exec("QMClient", "getDeviceID", "[]", 0));
	}

	@Test
	public void shareDataIsReadBackAndAMissingKeyGivesNoValue() throws Exception {
		CordovaHost host = host();
		assertEquals("OK sOK", host.exec("QMClient", "setShareData", "[\"user\",\"zhang\"]", 0));
		assertEquals("OK szhang", host.exec("QMClient", "getShareData", "[\"user\"]", 0));
		// A missing key answers the same "OK" string that a successful set does.
		assertEquals("OK sOK", host.exec("QMClient", "getShareData", "[\"missing\"]", 0));
	}

	@Test
	public void setTokenThenLogout() throws Exception {
		CordovaHost host = host();
		assertEquals("OK sOK", host.exec("QMAuthorityManager", "setToken", "[{\"token\":\"abc\"}]", 0));
		assertEquals("abc", QMAuthorizationManager.getInstace().getToken());
		// setToken also puts the token into the shared area under .auth_token, where getShareData
		// reads it.
		assertEquals("OK sabc", host.exec("QMClient", "getShareData", "[\".auth_token\"]", 0));
		assertEquals("OK sOK", host.exec("QMAuthorityManager", "logout", "[]", 0));
		// After logout the default token is "".
		assertEquals("", QMAuthorizationManager.getInstace().getToken());
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		CordovaHost host = host();
		assertEquals("INVALID_ACTION sInvalid action", host.exec("QMClient", "share", "[]", 0));
		// Both services reject actions they do not handle.
		assertEquals("INVALID_ACTION sInvalid action", host.exec("QMAuthorityManager", "login", "[]", 0));
	}
}
