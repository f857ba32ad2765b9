/*
 * Stand-in for the app's server (index.php, img/, stats.php), which can't be had here: serves a
 * folder of pictures on 127.0.0.1. The app reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so requests come with absolute URIs and are answered by their path. See the README.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {
	private static final String IMAGES = "/fails/img/";
	private final HttpServer http;
	private final File pictures;
	private final AtomicInteger statsHits = new AtomicInteger();

	/** Starts serving the NNNN.jpg pictures of the folder on a free port. */
	public AppServer(File pictures) throws IOException {
		this.pictures = pictures;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	/** Points this JVM's HTTP proxy settings at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	public int statsHits() {
		return statsHits.get();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/fails/index.php")) {
			body = String.valueOf(pictures.list((dir, name) -> name.matches("\\d{4}\\.jpg")).length)
					.getBytes(StandardCharsets.US_ASCII);
		} else if (path.equals("/fails/stats.php")) {
			body = String.valueOf(statsHits.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
		} else if (path.startsWith(IMAGES)) {
			File picture = new File(pictures, path.substring(IMAGES.length()));
			if (picture.isFile()) {
				body = Files.readAllBytes(picture.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
