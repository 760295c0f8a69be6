/*
 * Runs remote procedure calls end to end over HTTP against a local QMServer on a free port, both
 * through the Cordova page bridge and through QMRequest objects directly. Each test starts the
 * server and points the manifest's QM_HOST_URL at it before building clients, since QMClient reads
 * that value only when constructed. Listener answers arrive on the main looper, which send drives
 * until one comes.
 */
package cn.qm.mobile.qmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.qm.mobile.qmclient.api.QMClientConfig;
import cn.qm.mobile.qmclient.api.network.QMProcedureParameter;
import cn.qm.mobile.qmclient.api.network.QMRequest;
import cn.qm.mobile.qmclient.api.network.QMRequestFactory;
import cn.qm.mobile.qmclient.api.network.QMResponse;
import cn.qm.mobile.qmclient.api.network.QMResponseListener;
import cn.qm.mobile.qmclient.api.network.asynchttpbridge.QMAsyncRequest;
import cn.qm.mobile.qmclient.api.security.QMAuthorizationManager;
import cn.qm.mobile.qmclient.plugin.CordovaHost;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qmserver.QMServer;

/** Remote procedures over real HTTP to the QM server stand-in, on a free port. */
public class QMRemoteProcedureTest extends QMTestBase {
	private HttpServer server;
	private String hostURL;
	/**
	 * Name of the listener method that answered the latest send; it is not cleared between sends.
	 */
	private String callback;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, read back from the server's address.
		server = QMServer.start(0, Paths.get("stubs/qm-server/accounts.txt"));
		hostURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/qm";
		// Set before any client or host is made, so their constructors load this URL.
		setHostURL(hostURL);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void invokeProcedureGivesThePageTheServersAnswer() throws Exception {
		CordovaHost host = new CordovaHost(new Intent());
		String accepted = host.exec("QMClient", "invokeProcedure",
				"[{\"adapter\":\"AuthAdapter\",\"procedure\":\"ssoLogin\",\"parameters\":[\"zhang\",\"secret123\"]}]", 10000);
		// A right pair gives a new token each login, so only the fixed prefix is checked.
		assertTrue(accepted, accepted.startsWith("OK {\"success\":true,\"code\":200,\"message\":\"ok\",\"data\":{\"token\":"));
		// An unknown adapter gets the server's HTTP 404, and the page receives the server's JSON
		// body as an ERROR.
		assertEquals("ERROR {\"success\":false,\"code\":404,\"message\":\"no procedure WeatherAdapter.findWeather\"}",
				host.exec("QMClient", "invokeProcedure",
						"[{\"adapter\":\"WeatherAdapter\",\"procedure\":\"findWeather\",\"parameters\":[{\"city\":\"北京\"}]}]", 10000));
	}

	@Test
	public void loginCallsOnSuccessForTheRightPairAndOnErrorOtherwise() throws Exception {
		assertEquals("onSuccess", login(app, "zhang", "secret123"));
		assertEquals("onError", login(app, "zhang", "secret124"));
		assertEquals("onError", login(app, "nobody", "secret123"));
	}

	@Test
	public void requestsCarryTheHeadersAndParametersByGetAndPost() throws Exception {
		final StringBuilder seen = new StringBuilder();
		// This context path is longer than the server's root one, so requests under /capture land
		// here; the handler logs the method, the device ID and token headers, and the fields.
		server.createContext("/capture", exchange -> {
			seen.append(exchange.getRequestMethod()).append(' ')
					.append(exchange.getRequestHeaders().getFirst(QMRequest.QM_HEADER_DEVICEID)).append(' ')
					.append(exchange.getRequestHeaders().getFirst(QMRequest.QM_HEADER_TOKEN)).append(' ')
					.append(new TreeMap<>(QMServer.form(exchange)));
			QMServer.send(exchange, 200, "{\"success\":true,\"code\":200}");
		});
		setHostURL(hostURL.replace("/qm", "/capture"));
		// newClient reloads the changed URL into the configuration.
		newClient();
		QMAuthorizationManager.getInstace().saveToken("abc");
		QMProcedureParameter parameter = new QMProcedureParameter("AuthAdapter", "ssoLogin");
		parameter.setParamters(new Object[] { "zhang" });
		// create(null) and the asynchronous request are expected to fall back to GET.
		QMRequest[] requests = { QMRequestFactory.create("GET"), QMRequestFactory.create("POST"),
				QMRequestFactory.create(null), new QMAsyncRequest() };
		String[] methods = { "GET", "POST", "GET", "GET" };
		for (int i = 0; i < requests.length; i++) {
			// Clears the log so each request is checked on its own.
			seen.setLength(0);
			assertEquals(200, send(requests[i], parameter).getCode());
			assertEquals("onSuccess", callback);
			assertEquals(methods[i] + " " + QMClientConfig.getDeviceID()
					+ " abc {methodName=ssoLogin, params=[\"zhang\"], routeName=AuthAdapter}", seen.toString());
		}
	}

	@Test
	public void networkFailureOrAnAnswerThatIsNotJSONGivesOnErrorALocalBody() throws Exception {
		int closedPort;
		// Opens a socket only to learn a free port, then closes it, so nothing listens there and
		// the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		setHostURL("http://127.0.0.1:" + closedPort + "/qm");
		newClient();
		QMResponse response = send(QMRequestFactory.create(), new QMProcedureParameter("AuthAdapter", "ssoLogin"));
		assertEquals("onError", callback);
		assertEquals(false, response.isSuccess());
		assertEquals(500, response.getCode());
		assertEquals("网络连接失败", response.getMessage());
		// A 500 with an HTML body checks that a non-JSON answer also reaches onError with code
		// 500.
		server.createContext("/page", exchange -> QMServer.send(exchange, 500, "<html>Internal Server Error</html>"));
		setHostURL(hostURL.replace("/qm", "/page"));
		newClient();
		for (QMRequest request : new QMRequest[] { QMRequestFactory.create("GET"), QMRequestFactory.create("POST"),
				new QMAsyncRequest() }) {
			assertEquals(500, send(request, new QMProcedureParameter("AuthAdapter", "ssoLogin")).getCode());
			assertEquals("onError", callback);
		}
	}

	/** Sends the request and waits for its answer; callback tells which listener method got it. */
	private QMResponse send(QMRequest request, QMProcedureParameter parameter) throws Exception {
		// A one-element array lets the anonymous listener hand back its response.
		final QMResponse[] answer = new QMResponse[1];
		request.setParameters(parameter).setListener(new QMResponseListener() {
			public void onSuccess(QMResponse response) {
				callback = "onSuccess";
				answer[0] = response;
			}

			public void onError(QMResponse response) {
				callback = "onError";
				answer[0] = response;
			}
		}).send();
		// Gives up after 20 seconds and returns null when no listener ran.
		return await(() -> answer[0], 20000);
	}
}
