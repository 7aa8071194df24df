// Stand-in for the app's fixed-address backend: the CarRun.svc calls, the image host (files the app
// uploaded) and a plain page for the web views and the update download. A small JDK HTTP server on
// 127.0.0.1 that the app reaches through http.proxyHost/http.proxyPort; every answer is computed from
// the store (seeded from stubs/seed.json) and the request.
package carrun;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CarRunServer {

	public interface Call {
		String answer(Request r) throws Exception;
	}

	/** A call's path arguments (after /CarRun.svc/<Method>/) and its body. */
	public static class Request {
		public final String[] args;
		public final String body;

		Request(String[] args, String body) {
			this.args = args;
			this.body = body;
		}

		public String arg(int i) {
			return i < args.length ? args[i] : "";
		}

		public JSONObject json() throws Exception {
			return new JSONObject(body);
		}
	}

	public final Store store;
	/** Files the app uploaded, served by the image host at /<name>. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, Call> calls = new HashMap<>();
	private HttpServer http;

	public CarRunServer(File seed) throws IOException {
		store = new Store(seed);
		Accounts.register(this);
		Queries.register(this);
		Guides.register(this);
		PoliceNews.register(this, seed);
		Appointments.register(this);
		Accidents.register(this);
		Replacements.register(this);
		Reports.register(this);
	}

	public void on(String method, Call call) {
		calls.put(method, call);
	}

	/** The call that answers that method, or null. */
	public Call call(String method) {
		return calls.get(method);
	}

	/** Starts on 127.0.0.1 at the port given (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/CarRun.svc/")) {
				String[] parts = ex.getRequestURI().getRawPath().substring("/CarRun.svc/".length()).split("/", -1);
				for (int i = 0; i < parts.length; i++) // each path segment decoded on its own, '+' kept
					parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
				Call call = calls.get(parts[0]);
				if (call == null) {
					send(ex, 404, "text/plain", "no such call: " + parts[0]);
					return;
				}
				String answer;
				synchronized (this) {
					answer = call.answer(new Request(Arrays.copyOfRange(parts, 1, parts.length),
							new String(in, StandardCharsets.UTF_8)));
				}
				send(ex, 200, "application/json; charset=utf-8", answer);
			} else if (files.containsKey(path.substring(1))) {
				send(ex, 200, "application/octet-stream", files.get(path.substring(1)));
			} else {
				send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path + "</h1></body></html>");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** {"value": v}, the shape most calls answer in. */
	public static String value(Object v) throws Exception {
		return new JSONObject().put("value", v).toString();
	}

	public static void main(String[] args) throws Exception {
		CarRunServer server = new CarRunServer(new File(System.getProperty("carrun.seed", "stubs/seed.json")));
		int port = server.start(Integer.getInteger("carrun.port", 8800));
		System.out.println("CarRun.svc stand-in on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}
}
