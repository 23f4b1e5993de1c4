/* Stand-in for the app maker's "more apps" server, which can't be had here: it serves the apps
 * of ../apps.json (one object a line) but the asking one, and the placeholder ../logo.png.
 * Start: java stubs/appsserver/server/AppsServer.java PORT; the app reaches it through the JVM's
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppsServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/appsserver"));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/randomapps/json_zipper_randomapps.php", exchange -> {
			String asking = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				if (pair.startsWith("package_name=")) {
					asking = URLDecoder.decode(pair.substring(13), "UTF-8");
				}
			}
			StringBuilder apps = new StringBuilder();
			for (String line : Files.readAllLines(new File(folder, "apps.json").toPath())) {
				line = line.trim().replaceAll(",$", "");
				if (line.startsWith("{") && !line.contains("\"package_name\":\"" + asking + "\"")) {
					apps.append(apps.length() == 0 ? "" : ",").append(line);
				}
			}
			String body = "{\"success\":\"1\",\"product\":[" + apps + "]}";
			send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/randomapps/logo.png", exchange -> send(exchange, "image/png",
				Files.readAllBytes(new File(folder, "logo.png").toPath())));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
