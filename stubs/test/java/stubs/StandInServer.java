// Stand-in for the SDK's servers, which cannot be reached here: one loopback HTTP server (JDK
// com.sun.net.httpserver) on a free port serving sign-in (oauth/), the API (api/), the track
// streams (stream/) and the live channels (live/). Its users, tokens and tracks are state that the
// run creates; every answer is computed from that state. Like a real server it compresses answers
// for requests that accept gzip, and a run can make it briefly unavailable (failOnce) or a track's
// stream ignore Range requests.
package stubs;

import android.util.Base64;

import com.garlemex.sdk.config.AbstractEnvConfig;
import com.garlemex.sdk.config.EnvConfig;
import com.garlemex.sdk.config.EnvConfigs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

	/** A user who can sign in. */
	public static final class User {
		public final long id;
		public final String login;
		public final String password;
		public final String accessToken = UUID.randomUUID().toString().replace("-", "");
		/** false once the live server no longer accepts this user's session */
		public volatile boolean liveSession = true;

		User(long id, String login, String password) {
			this.id = id;
			this.login = login;
			this.password = password;
		}
	}

	/** A track: 16 stream bytes a millisecond; mode as in UrlDecoder.StreamMode (0 MOD, 1 RADIO). */
	public static final class Track {
		public final long id;
		public final long duration;
		public final int mode;
		public final boolean granted;
		/** false: the stream answers every request with the whole track, as a server that ignores Range */
		public volatile boolean ranges = true;
		final byte[] stream;

		Track(long id, long duration, int mode, boolean granted) {
			this.id = id;
			this.duration = duration;
			this.mode = mode;
			this.granted = granted;
			stream = new byte[(int) duration * 16];
			for (int i = 0; i < stream.length; i++) {
				stream[i] = (byte) (i * 31 + id);
			}
		}
	}

	/** Live cursors grow across servers too, since the SDK keeps the last cursor it read. */
	private static final AtomicLong cursors = new AtomicLong(System.currentTimeMillis() * 1000);
	private static final long LONG_POLL_MS = 10000;

	private final HttpServer server;
	private final List<User> users = new CopyOnWriteArrayList<User>();
	private final Map<Long, Track> tracks = new HashMap<Long, Track>();
	/** chanKey -> messages as the live server answers them: "f0:cursor:time:data" */
	private final Map<String, List<String>> channels = new HashMap<String, List<String>>();
	/** the live receive requests waiting for a message */
	public final AtomicInteger liveReceivers = new AtomicInteger();
	private volatile boolean stopped;
	/** the listening logs decoded by log/listen: "songId|mode|preview" */
	public final List<String> listeningLogs = new CopyOnWriteArrayList<String>();
	/** paths whose next request fails with 503, as a server that is briefly unavailable */
	public final Set<String> failOnce = ConcurrentHashMap.newKeySet();

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				route(exchange);
			} catch (Exception e) {
				respond(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The configuration that aims the SDK at this server. */
	public EnvConfig envConfig() {
		return new AbstractEnvConfig(EnvConfigs.Environment.TEST, baseUrl() + "oauth/auth.php",
				baseUrl() + "api/", baseUrl() + "live/", "test") {
		};
	}

	public void stop() {
		stopped = true;
		server.stop(0);
		synchronized (channels) {
			channels.notifyAll();
		}
	}

	public User addUser(String login, String password) {
		User user = new User(1000 + users.size(), login, password);
		users.add(user);
		return user;
	}

	public synchronized Track addTrack(long id, long duration, int mode, boolean granted) {
		Track track = new Track(id, duration, mode, granted);
		tracks.put(id, track);
		return track;
	}

	/** The stream token of a track for a key, as the API hands it to a caller with that token. */
	public String streamToken(Track track, String key) {
		String url = track.granted ? baseUrl() + "stream/" + track.id : "";
		return streamToken(url + "|" + track.mode + "|0", key);
	}

	/** The token of the given "url|mode|preview" text: its UTF-8 XORed with the key, in Base64. */
	public static String streamToken(String fields, String key) {
		return Base64.encodeToString(xor(fields.getBytes(StandardCharsets.UTF_8), key),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	private static byte[] xor(byte[] data, String key) {
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ key.charAt(i % key.length()));
		}
		return data;
	}

	private User userByToken(String token) {
		for (User user : users) {
			if (user.accessToken.equals(token)) {
				return user;
			}
		}
		return null;
	}

	private void route(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		if (failOnce.remove(path)) {
			respond(exchange, 503, "unavailable");
		} else if (path.equals("/oauth/auth.php")) {
			signIn(exchange, query);
		} else if (path.startsWith("/api/")) {
			respond(exchange, 200, api(path.substring("/api/".length()), query).toString());
		} else if (path.startsWith("/stream/")) {
			stream(exchange, path.substring("/stream/".length()));
		} else if (path.startsWith("/live/send/")) {
			liveSend(exchange, path.substring("/live/send/".length()));
		} else if (path.startsWith("/live/recv/")) {
			liveReceive(exchange, path.substring("/live/recv/".length()));
		} else {
			respond(exchange, 404, "not found");
		}
	}

	private void signIn(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = parseForm(readBody(exchange));
			for (User user : users) {
				if (user.login.equals(form.get("login")) && user.password.equals(form.get("password"))) {
					exchange.getResponseHeaders().add("Location", form.get("redirect_uri")
							+ "#access_token=" + user.accessToken + "&expires=3600");
					exchange.sendResponseHeaders(302, -1);
					return;
				}
			}
			query = form;
		}
		String redirect = query.get("redirect_uri") == null ? "" : query.get("redirect_uri");
		respond(exchange, 200, "<html><body><form method=\"post\" action=\"auth.php\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;") + "\"/>"
				+ "<input type=\"text\" id=\"login\" name=\"login\"/>"
				+ "<input type=\"password\" id=\"password\" name=\"password\"/>"
				+ "<input type=\"checkbox\" id=\"remember_me\" name=\"remember_me\"/>"
				+ "</form></body></html>");
	}

	private static JSONObject error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
	}

	private JSONObject api(String path, Map<String, String> query) throws JSONException {
		User user = userByToken(query.get("access_token"));
		if (user == null) {
			return error("OAuthException", "Invalid OAuth access token.");
		}
		if (path.equals("user/me")) {
			return new JSONObject().put("id", user.id).put("name", user.login);
		}
		if (path.equals("log/listen")) {
			byte[] data = Base64.decode(query.get("track"), Base64.URL_SAFE);
			listeningLogs.add(new String(xor(data, user.accessToken), StandardCharsets.UTF_8));
			return new JSONObject().put("result", true);
		}
		Track track = null;
		if (path.startsWith("track/")) {
			synchronized (this) {
				track = tracks.get(Long.valueOf(path.substring("track/".length())));
			}
		}
		if (track == null) {
			return error("DataException", "no data");
		}
		return new JSONObject().put("id", track.id).put("duration", track.duration / 1000)
				.put("stream_token", streamToken(track, user.accessToken));
	}

	private void stream(HttpExchange exchange, String id) throws IOException {
		Track track;
		synchronized (this) {
			track = tracks.get(Long.valueOf(id));
		}
		if (track == null || !track.granted) {
			respond(exchange, 404, "no stream");
			return;
		}
		int total = track.stream.length;
		if (!track.ranges) {
			exchange.sendResponseHeaders(200, total);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(track.stream);
			}
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = total - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			// A suffix range such as bytes=-500 leaves the first bound empty, so parseInt fails
			// here and the request gets the 500 answer from the constructor's handler. HTTP
			// servers answer such a range with the last 500 bytes.
			from = Integer.parseInt(bounds[0]);
			if (bounds[1].length() > 0) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
		}
		if (from > to) {
			exchange.getResponseHeaders().add("Content-Range", "bytes */" + total);
			exchange.sendResponseHeaders(416, -1);
			return;
		}
		exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + total);
		exchange.sendResponseHeaders(206, to - from + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(track.stream, from, to - from + 1);
		}
	}

	private void liveSend(HttpExchange exchange, String token) throws IOException, JSONException {
		User user = userByToken(token);
		if (user == null || !user.liveSession) {
			respond(exchange, 200, liveAnswer().put("error", liveAuthError()).toString());
			return;
		}
		JSONObject message = new JSONObject(readBody(exchange));
		String data = Base64.encodeToString(message.getString("data").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		synchronized (channels) {
			List<String> channel = channels.computeIfAbsent(message.getString("chanKey"), key -> new ArrayList<String>());
			channel.add("f0:" + cursors.incrementAndGet() + ":" + System.currentTimeMillis() / 1000 + ":" + data);
			channels.notifyAll();
		}
		respond(exchange, 200, liveAnswer().toString());
	}

	/** Long-polls the channels of the query for messages past their cursors. */
	private void liveReceive(HttpExchange exchange, String token) throws IOException, JSONException {
		User user = userByToken(token);
		if (user == null || !user.liveSession) {
			respond(exchange, 200, liveAnswer().put("error", liveAuthError()).toString());
			return;
		}
		JSONArray subscribed = new JSONObject(readBody(exchange)).getJSONArray("channels");
		long[] after = new long[subscribed.length()];
		for (int i = 0; i < after.length; i++) {
			try {
				after[i] = Long.parseLong(subscribed.getJSONObject(i).getString("cursor"));
			} catch (NumberFormatException e) {
				// no cursor yet: all that the channel holds
				after[i] = 0;
			}
		}
		long deadline = System.currentTimeMillis() + LONG_POLL_MS;
		JSONArray results = new JSONArray();
		liveReceivers.incrementAndGet();
		synchronized (channels) {
			while (results.length() == 0 && System.currentTimeMillis() < deadline && !stopped) {
				for (int i = 0; i < after.length; i++) {
					List<String> channel = channels.get(subscribed.getJSONObject(i).getString("chanKey"));
					for (String message : channel == null ? new ArrayList<String>() : channel) {
						if (Long.parseLong(message.split(":")[1]) > after[i]) {
							results.put(message);
						}
					}
				}
				if (results.length() == 0) {
					try {
						channels.wait(Math.max(1, deadline - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		liveReceivers.decrementAndGet();
		JSONObject answer = liveAnswer();
		if (results.length() == 0) {
			answer.put("error", new JSONObject().put("ERROR_TIMEOUT", "no message"));
		} else {
			answer.put("results", results);
		}
		respond(exchange, 200, answer.toString());
	}

	private static JSONObject liveAnswer() throws JSONException {
		return new JSONObject().put("context", new JSONObject().put("TIMESTAMP", System.currentTimeMillis() / 1000));
	}

	private static JSONObject liveAuthError() throws JSONException {
		return new JSONObject().put("ERROR_AUTH", "Authentication Failed: Bad session");
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	/** Answers with the body, compressed where the request accepts gzip. */
	private static void respond(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		// Accept-Encoding is matched by substring, so a request with gzip;q=0, which HTTP treats
		// as refusing gzip, still gets a gzip body here.
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(compressed)) {
				out.write(bytes);
			}
			bytes = compressed.toByteArray();
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The sign-in URL for an application, as an app hands it to OAuthDialog. */
	public String authUrl(String appId, String redirectUri) {
		return baseUrl() + "oauth/auth.php?app_id=" + appId + "&redirect_uri="
				+ URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);
	}
}
