package storeserver;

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
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's own backend, which can't be had here: a small server on this machine
 * that serves the store list (data/stores.json, its "{base}" replaced by this server's address),
 * the store images (data/images) and the reward API, which answers {"name", "points"} for a card
 * in data/members.csv, a point for every whole dollar of its purchases, and 404 for any other
 * card. Run from the project's root; the app's store_list_url setting names its port.
 */
public class StoreServer {
	public static final int PORT = 18080;
	private static final Path DATA = Paths.get("stubs", "data");

	public static HttpServer start(int port) throws IOException {
		final String base = "http://localhost:" + port;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/stores.json", exchange -> {
			String json = new String(Files.readAllBytes(DATA.resolve("stores.json")), StandardCharsets.UTF_8);
			send(exchange, 200, "application/json", json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/images/", exchange -> {
			Path image = DATA.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(image)) {
				send(exchange, 200, "image/png", Files.readAllBytes(image));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.createContext("/reward", exchange -> {
			String card = query(exchange).get("CardNumber");
			for (String line : Files.readAllLines(DATA.resolve("members.csv"), StandardCharsets.UTF_8)) {
				String[] fields = line.split(",");
				if (!line.startsWith("#") && fields[0].equals(card)) {
					double spent = 0;
					for (String amount : fields[2].split(";")) {
						spent += Double.parseDouble(amount);
					}
					String json = "{\"name\": \"" + fields[1] + "\", \"points\": \"" + (long) Math.floor(spent) + "\"}";
					send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(exchange, 404, "application/json", "{\"error\": \"unknown card\"}".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(PORT);
		System.out.println("Store server on http://localhost:" + PORT);
	}
}
