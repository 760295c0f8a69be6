package cn.qm.mobile.qmclient.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Xml;

import cn.qm.mobile.qmclient.QMTestBase;

import java.io.FileReader;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app and its page: an activity whose Cordova web view gets the features of plugin.xml, and
 * the page's side of the bridge, which sends calls as cordova.exec does.
 */
public class CordovaHost {
	private static final String PAGE = "file:///android_asset/www/index.html";
	public final Activity activity;
	private final CordovaBridge bridge;
	private final int secret;
	private int callbackId;

	public CordovaHost(Intent intent) throws Exception {
		// setup runs the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
		ConfigXmlParser config = new ConfigXmlParser();
		XmlPullParser xml = Xml.newPullParser();
		// Read from the working directory, so tests must run from the project root.
		xml.setInput(new FileReader("plugin.xml"));
		config.parse(xml);
		Engine engine = new Engine(activity, config.getPreferences());
		// init creates the plugins listed in plugin.xml on this web view.
		new CordovaWebViewImpl(engine).init(new CordovaInterfaceImpl(activity), config.getPluginEntries(),
				config.getPreferences());
		// The bridge is a protected field of SystemWebViewEngine, reached through the Engine
		// subclass.
		bridge = engine.bridge();
		// gap_init is the page's first prompt. Its answer is the secret that every later jsExec
		// must carry.
		secret = Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "", "gap_init:0"));
	}

	/**
	 * Sends a call as the page's exec does, and returns what the page gets back ("STATUS payload",
	 * the payload in Cordova's encoding), waiting up to waitMillis for it; null when nothing came.
	 */
	public String exec(String service, String action, String args, long waitMillis) throws Exception {
		// The callback ID is the service plus a running number, unique per call. A result
		// available at once comes back from jsExec; otherwise the queue is polled.
		String messages = bridge.jsExec(secret, service, action, service + ++callbackId, args);
		if (messages == null) {
			messages = QMTestBase.await(() -> bridge.jsRetrieveJsMessages(secret, false), waitMillis);
		}
		if (messages == null) {
			return null;
		}
		// "LENGTH S|F KEEP STATUS CALLBACKID PAYLOAD"
		String[] message = messages.split(" ", 4);
		// message[1] is like "S01": S or F, the keep flag, then the status. "S01" gives status 1,
		// which is OK. The payload's first letter is its type: s string, n number, N null.
		int status = Integer.parseInt(message[1].substring(2));
		return PluginResult.Status.values()[status] + " " + message[3];
	}

	/** Installs an app that answers the scheme. */
	public static void install(Context context, String scheme) {
		ComponentName app = new ComponentName("com.demo." + scheme, "com.demo." + scheme + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Without CATEGORY_DEFAULT, resolveActivity for an implicit intent matches nothing.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	static class Engine extends SystemWebViewEngine {
		Engine(Context context, CordovaPreferences preferences) {
			super(context, preferences);
		}

		CordovaBridge bridge() {
			return bridge;
		}
	}
}
