// Stand-in for the ad servers (www.adserver.example, vdo.videoads.example, www.videoads.example,
// video-api.example, api.vendor.example, www.adsdk.example, vdo.adsdk.example) and the sign-in gateway
// (studio.example): HTTPS on port 443 and HTTP on port 80 of the address stubs/hosts gives, answering by
// path (whatever the host) from stubs/data and from the request, and keeping every request received in REQUESTS.
package com.midasgame.spectre.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServers {

	/** One request as it arrived: method, scheme and Host header (https://studio.example), raw path and query, body. */
	public record Request(String method, String host, String uri, String body) {
		@Override
		public String toString() {
			return method + " " + host + uri + (body.isEmpty() ? "" : " body=" + body);
		}
	}

	/** Every request received, in arrival order. */
	public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

	private static final Map<String, String> USERS = new ConcurrentHashMap<>();
	/** Offerwall transaction ids issued, with the points of their offer. */
	private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
	/** Statuses set for transaction ids, answered instead of "1" (issued) / "-1" (never issued). */
	private static final Map<String, String> STATUSES = new ConcurrentHashMap<>();
	private static final AtomicInteger VIDEO_LISTS = new AtomicInteger();
	private static final AtomicInteger NEXT_TID = new AtomicInteger(5001);
	private static final Pattern T_IDS = Pattern.compile("\"t_ids\"\\s*:\\s*\"([^\"]*)\"");
	private static final String RECORDED = "{\"status\":\"1\",\"message\":\"recorded\"}";
	private static volatile String notifications;
	private static volatile String videoListJson;
	private static Path data;
	private static boolean started;

	private StandInServers() {
	}

	/** Starts both servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		String keystore = System.getProperty("standin.keystore");
		if (keystore == null) {
			throw new IllegalStateException("-Dstandin.keystore is not set");
		}
		try {
			data = Paths.get(System.getProperty("standin.data", "stubs/data"));
			char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			// listen where the network setting (stubs/hosts) sends the servers' names
			InetAddress address = InetAddress.getByName("www.adserver.example");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			for (HttpServer server : new HttpServer[] { https, http }) {
				server.createContext("/", StandInServers::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
		started = true;
	}

	/** Serves this JSON array as the notifications from now on; null goes back to stubs/data. */
	public static void setNotifications(String json) {
		notifications = json;
	}

	/** Answers this status for the transaction id from now on (e.g. "0": the offer is not done yet). */
	public static void setTransactionStatus(String tid, String status) {
		STATUSES.put(tid, status);
	}

	/** Serves this JSON as the video list from now on; null goes back to stubs/data. */
	public static void setVideoList(String json) {
		videoListJson = json;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			REQUESTS.add(new Request(ex.getRequestMethod(), (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().toString(), body));
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body);
			String path = ex.getRequestURI().getPath();
			switch (path) {
			case "/index.php/api/userInfo/register" -> send(ex, 200, "application/json", register(p));
			case "/index.php/api/getVideoList/user" -> send(ex, 200, "application/json", videoListJson != null ? videoListJson : videoList());
			case "/index.php/api/getVideoStatus", "/index.php/api/videoStatus/campaign", "/index.php/api/sessionTracker/track",
					"/api/NotificationEventsTracker/track" -> send(ex, 200, "application/json", RECORDED);
			case "/mobile/userInfo" -> {
				if ("json".equals(p.get("res_type"))) {
					send(ex, 200, "application/json", offerList());
				} else {
					send(ex, 200, "text/html", offerwallPage());
				}
			}
			case "/mobile/checkTransaction" -> send(ex, 200, "text/plain", checkTransaction(p.getOrDefault("fields", "")));
			case "/rewards2/notification/getNotifications", "/notification/getNotifications" ->
				send(ex, 200, "application/json", notifications != null ? notifications : text(data.resolve("notifications.json")));
			case "/api/gateway.php" -> send(ex, 200, "application/json", "{\"status\":" + (signIn(p) ? 1 : 0) + "}");
			default -> media(ex, path);
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "bad request: " + e);
		} finally {
			ex.close();
		}
	}

	private static String register(Map<String, String> p) {
		String device = p.getOrDefault("device_id", "");
		if (device.isEmpty()) {
			device = p.getOrDefault("androidID", "");
		}
		if (device.isEmpty()) {
			return "{\"status\":\"0\",\"message\":\"no device id\",\"others\":{}}";
		}
		return "{\"status\":\"1\",\"message\":\"registered\",\"others\":{\"accesskey\":" + q(md5(device)) + "}}";
	}

	/** The settings of video-list.properties and one campaign of campaigns/, taken in turn. */
	private static String videoList() throws IOException {
		List<Path> campaigns;
		try (Stream<Path> files = Files.list(data.resolve("campaigns"))) {
			campaigns = files.filter(f -> f.toString().endsWith(".json")).sorted().toList();
		}
		StringBuilder json = new StringBuilder("{\"status\":").append(q(campaigns.isEmpty() ? "0" : "1"));
		Properties settings = props("video-list.properties");
		for (String key : settings.stringPropertyNames()) {
			json.append(',').append(q(key)).append(':').append(q(settings.getProperty(key)));
		}
		json.append(",\"others\":[");
		if (!campaigns.isEmpty()) {
			json.append(text(campaigns.get(VIDEO_LISTS.getAndIncrement() % campaigns.size())));
		}
		return json.append("]}").toString();
	}

	/** The offers of offerwall.properties, as {package, points, title}. */
	private static List<String[]> offers(Properties wall) {
		return Stream.iterate(1, n -> wall.getProperty("offer." + n) != null, n -> n + 1)
				.map(n -> wall.getProperty("offer." + n).split("\\|", 3)).toList();
	}

	private static String offerList() throws IOException {
		Properties wall = props("offerwall.properties");
		StringBuilder json = new StringBuilder("{\"close_on_success\":").append(q(wall.getProperty("close_on_success", "")))
				.append(",\"coin_value_limit\":").append(q(wall.getProperty("coin_value_limit", ""))).append(",\"campaigns\":[");
		for (String[] offer : offers(wall)) {
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"package_name\":").append(q(offer[0]))
					.append(",\"points\":").append(q(offer[1])).append(",\"title\":").append(q(offer[2])).append('}');
		}
		return json.append("]}").toString();
	}

	/** The offerwall page; each offer link carries a new transaction id, remembered with the offer's points. */
	private static String offerwallPage() throws IOException {
		StringBuilder html = new StringBuilder("<html><head><title>Offers</title></head><body><h1>Earn coins</h1><ul>\n");
		for (String[] offer : offers(props("offerwall.properties"))) {
			String tid = Integer.toString(NEXT_TID.getAndIncrement());
			ISSUED.put(tid, offer[1]);
			html.append("<li><a href=\"market://details?id=").append(offer[0]).append("&t_id=").append(tid).append("\">")
					.append(offer[2]).append("</a> ").append(offer[1]).append(" coins</li>\n");
		}
		return html.append("</ul></body></html>\n").toString();
	}

	/** fields = Base64 of {"t_ids":"a,b"}; answers Base64 of [{status, points, t_id}], "-1" for an id never issued. */
	private static String checkTransaction(String fields) {
		Matcher m = T_IDS.matcher(new String(Base64.getMimeDecoder().decode(fields), UTF_8));
		StringBuilder json = new StringBuilder("[");
		for (String tid : m.find() ? m.group(1).split(",") : new String[0]) {
			String points = ISSUED.get(tid.trim());
			json.append(json.length() > 1 ? "," : "").append("{\"status\":").append(q(STATUSES.getOrDefault(tid.trim(), points != null ? "1" : "-1")))
					.append(",\"points\":").append(q(points != null ? points : "0")).append(",\"t_id\":").append(q(tid.trim())).append('}');
		}
		return Base64.getEncoder().encodeToString(json.append(']').toString().getBytes(UTF_8));
	}

	private static boolean signIn(Map<String, String> p) {
		String user = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
		return switch (String.valueOf(p.get("api"))) {
		case "SUser.register" -> !user.isEmpty() && USERS.putIfAbsent(user, password) == null;
		case "SUser.login" -> password.equals(USERS.get(user));
		default -> false;
		};
	}

	/** /media/NAME from stubs/data/media, anything else 404. */
	private static void media(HttpExchange ex, String path) throws IOException {
		Path file = data.resolve("media").resolve(path.substring(path.lastIndexOf('/') + 1));
		if (!path.matches("/media/\\w[\\w.-]*") || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Query and form body parameters, URL-decoded; a non-empty value wins over an empty one. */
	private static Map<String, String> params(String... parts) {
		Map<String, String> params = new HashMap<>();
		for (String part : parts) {
			for (String pair : part == null ? new String[0] : part.split("&")) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (!key.isEmpty() && (!value.isEmpty() || !params.containsKey(key))) {
					params.put(key, value);
				}
			}
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A data file without its leading "#" comment lines. */
	private static String text(Path file) throws IOException {
		return Files.readString(file).replaceFirst("\\A(#[^\\n]*\\n)*", "");
	}

	private static Properties props(String name) throws IOException {
		Properties props = new Properties();
		try (Reader in = Files.newBufferedReader(data.resolve(name))) {
			props.load(in);
		}
		return props;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON string literal. */
	private static String q(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
