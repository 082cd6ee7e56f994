/*
 * Stand-in, not the real thing: the app's content host, which serves the server list, the
 * version index, the ad, the web pages and the update APK. This one serves the files of a folder
 * (stubs/content) over HTTP on this machine, at the address that the `hosts` resource names.
 * By hand: java stubs/server/contenthost/ContentHost.java stubs/content 8080
 */
package contenthost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentHost {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static String contentType(String name) {
		if (name.endsWith(".html"))
			return "text/html; charset=UTF-8";
		if (name.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "text/plain; charset=UTF-8";
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "stubs/content");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(folder, port);
		System.out.println("Serving " + folder + " at http://localhost:" + port + "/");
	}
}
