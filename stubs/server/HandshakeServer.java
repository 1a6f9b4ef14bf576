/*
 * Stand-in for the game's server (the real one can't be had here): it takes the handshake that
 * Utils.handShake sends and nothing else. Run it with `java stubs/server/HandshakeServer.java [port]`
 * (default 8080, bound to loopback), then start the game with -Dneonracing.server=http://127.0.0.1:<port>.
 * GET /handshake answers 200 "OK" and prints one line with its package, version and device;
 * anything else gets 404. It is not compiled into the app.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HandshakeServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", HandshakeServer::handle);
		server.start();
		System.out.println("Handshake server on http://127.0.0.1:" + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod()) || !"/handshake".equals(exchange.getRequestURI().getPath())) {
			reply(exchange, 404, "Not Found");
			return;
		}
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		System.out.println("handshake package=" + values.get("package") + " version=" + values.get("version")
				+ " device=" + values.get("device"));
		reply(exchange, 200, "OK");
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
