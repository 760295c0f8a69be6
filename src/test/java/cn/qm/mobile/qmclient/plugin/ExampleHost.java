package cn.qm.mobile.qmclient.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.qm.mobile.qmclient.QMTestBase;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The example host: starts the plug-ins in a Cordova web view and runs the calls of the file that the
 * system property "calls" names, one a line, printing what the page gets back for each:
 * SERVICE ACTION JSON-ARGS, install SCHEME, open (the intent that the last call started),
 * login USER PASSWORD.
 */
public class ExampleHost extends QMTestBase {

	@Test
	public void run() throws Exception {
		CordovaHost host = new CordovaHost(new Intent());
		// Needs -Dcalls naming the file.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// At most three parts, so the JSON arguments keep their spaces.
			String[] call = line.split(" ", 3);
			String result;
			if (call[0].equals("install")) {
				CordovaHost.install(app, call[1]);
				result = "installed";
			} else if (call[0].equals("open")) {
				// The new host starts from the intent the last page launched, as the opened app
				// would.
				host = new CordovaHost(shadowOf(host.activity).getNextStartedActivity());
				result = "opened";
			} else if (call[0].equals("login")) {
				result = login(host.activity, call[1], call[2]);
			} else {
				// Only invokeProcedure waits for an answer from the network; other calls answer at
				// once or not at all.
				result = host.exec(call[0], call[1], call[2], call[1].equals("invokeProcedure") ? 10000 : 0);
			}
			System.out.println("> " + line + "\n< " + (result == null ? "nothing comes back" : result));
		}
	}
}
