/*
 * Serves a loopback endpoint at /f/api/0/jsonapi/ that answers logon, new and logoff with one-line
 * JSON and status 200, refusals included. Tokens and the case counter belong to each started
 * server. Logoff drops any token it is given without checking it.
 */
package tracker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tracker's JSON API server, which can't be had here. Written from what this
 * library sends and reads: it answers the commands logon, new and logoff on localhost at
 * /f/api/0/jsonapi/, with JSON on one line.
 */
public class TrackerServer {

	/** Arguments: the port (0: any free port), then email and password pairs. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Tracker stand-in on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, String... accounts) throws IOException {
		Map<String, String> passwords = new HashMap<>();
		for (int i = 0; i + 1 < accounts.length; i += 2)
			passwords.put(accounts[i], accounts[i + 1]);
		Set<String> tokens = ConcurrentHashMap.newKeySet();
		AtomicInteger lastCase = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/f/api/0/jsonapi/", exchange -> {
			JSONObject request = new JSONObject(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String cmd = request.optString("cmd");
			String token = request.optString("token");
			JSONObject reply = new JSONObject();
			if (cmd.equals("logon") && request.optString("password").equals(passwords.get(request.optString("email")))) {
				token = UUID.randomUUID().toString();
				tokens.add(token);
				reply.put("data", new JSONObject().put("token", token));
			} else if (cmd.equals("new") && tokens.contains(token)) {
				JSONObject filed = new JSONObject().put("ixBug", lastCase.incrementAndGet());
				reply.put("data", new JSONObject().put("case", filed));
			} else if (cmd.equals("logoff")) {
				tokens.remove(token);
				reply.put("data", new JSONObject());
			} else {
				reply.put("errors", new JSONArray().put(new JSONObject().put("message", "Refused: " + cmd)));
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		return server;
	}
}
