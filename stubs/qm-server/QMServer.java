/*
 * A plain stand-in of the QM server, which is the maker's and can't be had here. It answers
 * GET and POST on <host URL>/route/getdata.rest from the routeName, methodName and params (a JSON
 * array) that the client sends, with a JSON body {success, code, message, data}:
 * AuthAdapter.ssoLogin [username, password] checks the pair against accounts.txt beside this file
 * and answers a new token in data, or success false; any other route or method answers HTTP 404.
 *
 * Start (from the project's root, on the port of the manifest's QM_HOST_URL):
 *     java stubs/qm-server/QMServer.java 8080
 */
package qmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QMServer {
	private final Map<String, String> accounts = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, Paths.get("stubs/qm-server/accounts.txt"));
		System.out.println("QM server stand-in on http://127.0.0.1:" + port);
	}

	/** Listens on 127.0.0.1:port (0 for a free one) with the accounts of the given file. */
	public static HttpServer start(int port, Path accountsFile) throws IOException {
		QMServer qmServer = new QMServer();
		for (String line : Files.readAllLines(accountsFile)) {
			String[] account = line.trim().split("\\s+");
			if (account.length == 2 && !line.startsWith("#")) {
				qmServer.accounts.put(account[0], account[1]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", qmServer::answer);
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> request = form(exchange);
		String procedure = request.get("routeName") + "." + request.get("methodName");
		if (exchange.getRequestURI().getPath().endsWith("/route/getdata.rest")
				&& procedure.equals("AuthAdapter.ssoLogin")) {
			List<String> params = strings(request.getOrDefault("params", "[]"));
			String password = params.size() == 2 ? accounts.get(params.get(0)) : null;
			if (password != null && password.equals(params.get(1))) {
				send(exchange, 200, reply(true, 200, "ok", "{\"token\":\"" + UUID.randomUUID() + "\"}"));
			} else {
				send(exchange, 200, reply(false, 401, "wrong username or password", null));
			}
		} else {
			send(exchange, 404, reply(false, 404, "no procedure " + procedure, null));
		}
	}

	/** The fields that the client sends: the query of a GET, the form body of a POST. */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		String form = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> fields = new HashMap<>();
		for (String field : form == null ? new String[0] : form.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	/** Answers with a JSON body. */
	public static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String reply(boolean success, int code, String message, String data) {
		String quoted = message.replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"success\":" + success + ",\"code\":" + code + ",\"message\":\"" + quoted + "\""
				+ (data == null ? "" : ",\"data\":" + data) + "}";
	}

	/** The string values of a JSON array, in order. */
	private static List<String> strings(String array) {
		List<String> values = new ArrayList<>();
		StringBuilder value = null;
		for (int i = 0; i < array.length(); i++) {
			char c = array.charAt(i);
			if (value == null) {
				if (c == '"') {
					value = new StringBuilder();
				}
			} else if (c == '\\') {
				c = array.charAt(++i);
				if (c == 'u') {
					value.append((char) Integer.parseInt(array.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					int escape = "bfnrt".indexOf(c);
					value.append(escape >= 0 ? "\b\f\n\r\t".charAt(escape) : c);
				}
			} else if (c == '"') {
				values.add(value.toString());
				value = null;
			} else {
				value.append(c);
			}
		}
		return values;
	}
}
