package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the maker's web servers and the video site: serves the file
 * <root>/<Host without port>/<path> for GET and POST (the body and query are ignored), over http on
 * port 80 and, when the system property standin.keystore names a PKCS12 keystore (password
 * "changeit"), over https on port 443. A hosts-file setting of the JVM points the names at this
 * machine.
 */
public final class WebServer implements HttpHandler {
	private final File root;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	public WebServer(File root) {
		this.root = root;
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(80), 0);
		executor = Executors.newCachedThreadPool();
		http.createContext("/", this);
		http.setExecutor(executor);
		http.start();
		String keystore = System.getProperty("standin.keystore");
		if (keystore == null)
			return;
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			stop();
			throw e;
		} catch (Exception e) {
			stop();
			throw new IOException(e);
		}
		https.createContext("/", this);
		https.setExecutor(executor);
		https.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (executor != null)
			executor.shutdownNow();
		http = null;
		https = null;
		executor = null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.transferTo(OutputStream.nullOutputStream());
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "";
		if (host.lastIndexOf(':') > host.lastIndexOf(']'))
			host = host.substring(0, host.lastIndexOf(':'));
		File file = new File(new File(root, host), exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length() > 0 ? file.length() : -1);
		try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(file)) {
			in.transferTo(out);
		}
	}
}
