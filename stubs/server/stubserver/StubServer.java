package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on localhost:8765
 * that serves the data files in stubs/data.
 * <ul>
 * <li>/recipes?cat=ID: that category's list (data/cat/ID.json); 404 for an unknown id.</li>
 * <li>/recipes?rurl=URL: the recipe page for that recipe's url (data/pages.properties).</li>
 * <li>/thumbs/NAME.png: the thumbnails.</li>
 * <li>/m?tl=LANG&amp;q=TEXT: the translation service: each " | "-separated name of q marked with
 * the target language, inside &lt;div class="t0"&gt;; an unknown language is refused.</li>
 * <li>/register and /unregister (regId, name, email): the push registrations it keeps.</li>
 * </ul>
 */
public class StubServer {

	public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	private static final List<String> LANGUAGES = Arrays.asList("en", "ar", "pt", "es", "it", "ga", "tl", "id", "de", "fr");
	private static final File DATA = new File("stubs/data");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final Properties pages = new Properties();
		InputStream in = new FileInputStream(new File(DATA, "pages.properties"));
		pages.load(in);
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
				String regId = q.get("regId");
				String text = null;
				File file = null;
				if (path.equals("/recipes") && q.containsKey("cat")) {
					file = new File(DATA, "cat/" + q.get("cat") + ".json");
				} else if (path.equals("/recipes") && q.containsKey("rurl")) {
					text = pages.getProperty(q.get("rurl"));
				} else if (path.startsWith("/thumbs/")) {
					file = new File(DATA, path);
				} else if (path.equals("/m") && LANGUAGES.contains(q.get("tl"))) {
					StringBuilder t = new StringBuilder("<html><body><div class=\"t0\">");
					for (String name : q.get("q").split(" \\| ")) {
						t.append("[" + q.get("tl") + "] " + name.replace("&", "&amp;").replace("<", "&lt;") + " | ");
					}
					text = t.append("</div></body></html>").toString();
				} else if (path.equals("/register") && regId != null) {
					registrations.put(regId, q.get("name") + " " + q.get("email"));
					text = "registered";
				} else if (path.equals("/unregister") && regId != null) {
					registrations.remove(regId);
					text = "unregistered";
				}
				byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath())
						: text != null ? text.getBytes("UTF-8") : null;
				int status = body != null ? 200 : 404;
				if (body == null) {
					body = "not found".getBytes("UTF-8");
				}
				ex.sendResponseHeaders(status, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}
}
