// Stand-in for the update API: answers a POSTed resource with the version it was given.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UpdateApi {
	
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
	}
	
	public static HttpServer start(int port, String... versions) throws IOException {
		Map<String, String> versionOf = new HashMap<>();
		for(String version : versions){
			String[] pair = version.split("=", 2);
			versionOf.put(pair[0], pair[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/general.php", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String version = versionOf.get(form.replaceAll(".*resource=([^&]*).*", "$1"));
			byte[] body = (version == null ? "Not found" : version).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
