// Stand-in for the app's backend server (REST API v3, stats, uploaded files), fed by data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the rows of a JSON data file with the last_<key>_updated_at filters, issues and counts
 * stats tokens, and serves the files under files/ beside the data file. The content calls work on the
 * app named by identifier: the data file's own rows for the first of its "apps", the rows under
 * "content_by_identifier" for the others.
 * Run: java -cp gson-2.10.1.jar stubs/server/StubServer.java [port] [data file]
 */
public class StubServer {

	/** Arrays of /api/v3/users.json. */
	static final String[] USER_KEYS = {"users", "groups", "user_properties", "properties"};
	/** Arrays of /api/v3/all.json and /api/v3/shared_content.json, always present (rates is read unguarded). */
	static final String[] CONTENT_KEYS = {"events", "notifications", "rates", "cyprigrams", "answers", "activities",
			"audios", "audio_groups", "cards", "card_groups", "categories", "comments", "functionalities", "icons",
			"likes", "movies", "movie_groups", "packages", "pages", "posts", "provinces", "quizzs", "quiz_groups",
			"regions", "subjects", "universities", "albums", "photos", "documents", "popovers", "places"};
	/** Objects of /api/v3/all.json. */
	static final String[] OBJECT_KEYS = {"app", "style"};

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JsonObject data;
	private final File filesDir;
	/** Where the pictures of posted valves are stored, served under /uploads/valves/. */
	private final File postedDir = Files.createTempDirectory("stub-valves").toFile();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Integer> pagesByToken = new HashMap<String, Integer>();
	private final Map<String, String> lastQueries = new HashMap<String, String>();
	private final Map<String, String> usersByToken = new HashMap<String, String>();
	private final List<Map<String, String>> pushRegistrations = new ArrayList<Map<String, String>>();

	private StubServer(int port, String dataFile) throws IOException {
		File file = new File(dataFile);
		Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
		data = JsonParser.parseReader(reader).getAsJsonObject();
		reader.close();
		filesDir = new File(file.getAbsoluteFile().getParentFile(), "files");
		// a weather picture is a weather service's address: the stand-in serves it at its own
		for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("content_by_identifier").entrySet()) {
			ownAddress(app.getValue().getAsJsonObject(), port);
		}
		ownAddress(data, port);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String dataFile = args.length > 1 ? args[1] : "stubs/server/data.json";
		start(port, dataFile);
		System.out.println("Server stand-in on http://localhost:" + port + "/ with " + dataFile);
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- test API

	/** Sets the given fields on row id of key ("app"/"style": the object, id ignored) and bumps updated_at. */
	public synchronized void update(String key, String id, Map<String, ?> fields) {
		JsonObject row = find(key, id);
		for (Map.Entry<String, ?> e : fields.entrySet()) {
			row.add(e.getKey(), gson.toJsonTree(e.getValue()));
		}
		row.addProperty("updated_at", now());
	}

	/** Marks row id of key deleted: deleted_at and updated_at become now; the row stays in the data. */
	public synchronized void delete(String key, String id) {
		JsonObject row = find(key, id);
		String now = now();
		row.addProperty("deleted_at", now);
		row.addProperty("updated_at", now);
	}

	/** Page views counted for one installation token (0 when unknown). */
	public synchronized int pageCount(String token) {
		Integer n = pagesByToken.get(token);
		return n == null ? 0 : n;
	}

	public synchronized boolean knowsToken(String token) {
		return pagesByToken.containsKey(token);
	}

	/** Query string of the last request to path (e.g. "/api/v3/all.json"), null when never called. */
	public synchronized String lastQuery(String path) {
		return lastQueries.get(path);
	}

	private static void ownAddress(JsonObject app, int port) {
		if (app.has("icons")) {
			for (JsonElement icon : app.getAsJsonArray("icons")) {
				JsonElement url = icon.getAsJsonObject().get("weather_image_url");
				if (url != null && url.isJsonPrimitive() && url.getAsString().startsWith("/")) {
					icon.getAsJsonObject().addProperty("weather_image_url", "http://localhost:" + port + url.getAsString());
				}
			}
		}
	}

	/** The content of the app named by identifier, null for an identifier the data does not hold. */
	private JsonObject app(String identifier) {
		if (identifier == null) {
			return null;
		}
		if (identifier.equals(data.getAsJsonArray("apps").get(0).getAsJsonObject().get("identifier").getAsString())) {
			return data;
		}
		JsonElement app = data.getAsJsonObject("content_by_identifier").get(identifier);
		return app == null ? null : app.getAsJsonObject();
	}

	private JsonObject find(String key, String id) {
		return find(data, key, id);
	}

	private static JsonObject find(JsonObject data, String key, String id) {
		JsonElement el = data.get(key);
		if (el != null && el.isJsonObject()) {
			return el.getAsJsonObject();
		}
		if (el != null) {
			for (JsonElement row : el.getAsJsonArray()) {
				if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
					return row.getAsJsonObject();
				}
			}
		}
		throw new IllegalArgumentException("No row " + key + " #" + id);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> params = parseForm(query);
			synchronized (this) {
				lastQueries.put(path, query == null ? "" : query);
			}
			if ("POST".equals(ex.getRequestMethod())) {
				params.putAll(parseForm(readBody(ex)));
				JsonObject app = app(params.get("identifier"));
				if (app == null && (path.equals("/api/v3/likes.json") || path.equals("/api/v3/comments.json") || path.equals("/api/v3/posts.json"))) {
					sendJson(ex, 404, "{\"error\":\"unknown identifier\"}");
				} else if (path.equals("/api/v3/stats/session")) {
					session(ex, params);
				} else if (path.equals("/api/v3/stats/page")) {
					page(ex, params);
				} else if (path.equals("/api/v3/likes.json")) {
					like(ex, app, params);
				} else if (path.equals("/api/v3/comments.json")) {
					comment(ex, app, params);
				} else if (path.equals("/oauth/token")) {
					token(ex, params);
				} else if (path.equals("/api/v3/push/register")) {
					push(ex, params);
				} else if (path.equals("/api/v3/posts.json")) {
					valve(ex, app, params);
				} else {
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/api/v3/users/loggin_user")) {
				logginUser(ex, params);
			} else if (path.equals("/api/v3/apps.json")) {
				JsonObject apps = new JsonObject();
				apps.add("apps", data.get("apps"));
				sendJson(ex, 200, gson.toJson(apps));
			} else if (path.equals("/api/v3/users.json") || path.equals("/api/v3/shared_content.json") || path.equals("/api/v3/all.json")) {
				JsonObject app = app(params.get("identifier"));
				if (params.get("identifier") == null) {
					sendJson(ex, 400, "{\"error\":\"identifier missing\"}");
				} else if (app == null) {
					sendJson(ex, 404, "{\"error\":\"unknown identifier\"}");
				} else {
					sendJson(ex, 200, gson.toJson(content(app, path, params)));
				}
			} else {
				file(ex, path);
			}
		} finally {
			ex.close();
		}
	}

	private synchronized JsonObject content(JsonObject data, String path, Map<String, String> params) {
		JsonObject out = new JsonObject();
		boolean users = path.endsWith("/users.json");
		boolean shared = path.endsWith("/shared_content.json");
		for (String key : users ? USER_KEYS : CONTENT_KEYS) {
			JsonArray rows = new JsonArray();
			JsonElement all = data.get(key);
			if (all != null) {
				for (JsonElement row : all.getAsJsonArray()) {
					JsonObject o = row.getAsJsonObject();
					boolean isShared = o.has("is_shared") && o.get("is_shared").getAsBoolean();
					if ((users || isShared == shared) && updatedAfter(o, params.get("last_" + key + "_updated_at"))) {
						rows.add(o);
					}
				}
			}
			out.add(key, rows);
		}
		if (!users && !shared) {
			for (String key : OBJECT_KEYS) {
				JsonElement o = data.get(key);
				if (o != null && updatedAfter(o.getAsJsonObject(), params.get("last_" + key + "_updated_at"))) {
					out.add(key, o);
				}
			}
		}
		return out;
	}

	private static boolean updatedAfter(JsonObject row, String since) {
		if (since == null) {
			return true;
		}
		JsonElement u = row.get("updated_at");
		return u != null && !u.isJsonNull() && u.getAsString().compareTo(since) > 0;
	}

	private void session(HttpExchange ex, Map<String, String> params) throws IOException {
		if (params.get("identifier") == null) {
			sendJson(ex, 400, "{\"error\":\"identifier missing\"}");
			return;
		}
		String token = params.get("installation_token");
		synchronized (this) {
			if (token == null || !pagesByToken.containsKey(token)) {
				token = UUID.randomUUID().toString();
				pagesByToken.put(token, 0);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("token", token);
		sendJson(ex, 200, reply.toString());
	}

	private void page(HttpExchange ex, Map<String, String> params) throws IOException {
		String token = params.get("installation_token");
		if (params.get("identifier") == null || token == null) {
			sendJson(ex, 400, "{\"error\":\"identifier or installation_token missing\"}");
			return;
		}
		synchronized (this) {
			if (!pagesByToken.containsKey(token)) {
				token = null;
			} else {
				pagesByToken.put(token, pagesByToken.get(token) + 1);
			}
		}
		if (token == null) {
			sendJson(ex, 403, "{\"error\":\"unknown installation_token\"}");
		} else {
			sendJson(ex, 200, "{\"status\":\"ok\"}");
		}
	}

	private void file(HttpExchange ex, String path) throws IOException {
		File dir = path.startsWith("/uploads/valves/") ? postedDir : filesDir;
		File f = new File(dir, path).getCanonicalFile();
		if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName().toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("pdf") ? "application/pdf" : ext.equals("wav") ? "audio/wav" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					try {
						map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return map;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---------------------------------------------------------------- likes and comments

	/**
	 * A like of post_id (or photo_id) by device_id: stored and answered as the app parses it; the device's earlier like of
	 * the same item is answered again instead of a second one.
	 */
	private void like(HttpExchange ex, JsonObject data, Map<String, String> params) throws IOException {
		String item = params.containsKey("photo_id") ? "photo" : "post";
		String device = params.get("device_id");
		JsonObject like = null;
		synchronized (this) {
			JsonObject ref = ref(data, item, params.get(item + "_id"));
			if (ref != null && device != null) {
				for (JsonElement row : data.getAsJsonArray("likes")) {
					JsonObject o = row.getAsJsonObject();
					if (ref.equals(o.get(item)) && o.has("device_id") && device.equals(o.get("device_id").getAsString())) {
						like = o;
					}
				}
				if (like == null) {
					like = newRow(data, "likes", item, ref);
					like.addProperty("device_id", device);
				}
			}
		}
		if (like == null) {
			sendJson(ex, 400, "{\"error\":\"unknown item or device_id missing\"}");
		} else {
			sendJson(ex, 200, gson.toJson(like));
		}
	}

	/** A comment (content) on post_id or photo_id: stored and answered as the app parses it. */
	private void comment(HttpExchange ex, JsonObject data, Map<String, String> params) throws IOException {
		String item = params.containsKey("photo_id") ? "photo" : "post";
		String content = params.get("content");
		JsonObject comment = null;
		synchronized (this) {
			JsonObject ref = ref(data, item, params.get(item + "_id"));
			if (ref != null && content != null && content.trim().length() > 0) {
				comment = newRow(data, "comments", item, ref);
				comment.addProperty("content", content);
				comment.addProperty("device_id", params.get("device_id"));
			}
		}
		if (comment == null) {
			sendJson(ex, 400, "{\"error\":\"unknown item or empty content\"}");
		} else {
			sendJson(ex, 200, gson.toJson(comment));
		}
	}

	/** {"id": id} of an existing row of item ("post", "photo"), null when there is none. */
	private static JsonObject ref(JsonObject data, String item, String id) {
		try {
			find(data, item + "s", id);
		} catch (IllegalArgumentException e) {
			return null;
		}
		JsonObject ref = new JsonObject();
		ref.addProperty("id", Integer.valueOf(id));
		return ref;
	}

	/** A new row of key pointing at item, with the next id and the dates of now, appended to the data. */
	private static JsonObject newRow(JsonObject data, String key, String item, JsonObject ref) {
		JsonArray rows = data.getAsJsonArray(key);
		int id = 0;
		for (JsonElement row : rows) {
			id = Math.max(id, row.getAsJsonObject().get("id").getAsInt());
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", id + 1);
		row.add(item, ref);
		row.addProperty("created_at", now());
		row.addProperty("updated_at", now());
		rows.add(row);
		return row;
	}

	/** OAuth2 password grant: a token for a right username and password of the data's accounts, else 401. */
	private void token(HttpExchange ex, Map<String, String> params) throws IOException {
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			JsonObject account = e.getAsJsonObject();
			if ("password".equals(params.get("grant_type")) && account.get("username").getAsString().equals(params.get("username"))
					&& account.get("password").getAsString().equals(params.get("password"))) {
				String token = UUID.randomUUID().toString();
				synchronized (this) {
					usersByToken.put(token, account.get("user").getAsString());
				}
				sendJson(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
				return;
			}
		}
		sendJson(ex, 401, "{\"error\":\"invalid_grant\"}");
	}

	/** The user of a valid access token. */
	private void logginUser(HttpExchange ex, Map<String, String> params) throws IOException {
		String userId;
		synchronized (this) {
			userId = usersByToken.get(params.get("access_token"));
		}
		if (userId == null) {
			sendJson(ex, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		JsonObject out = new JsonObject();
		out.add("user", find("users", userId));
		sendJson(ex, 200, gson.toJson(out));
	}

	/** Stores a device's push registration. */
	private void push(HttpExchange ex, Map<String, String> params) throws IOException {
		if (params.get("device_id") == null) {
			sendJson(ex, 400, "{\"error\":\"device_id missing\"}");
			return;
		}
		synchronized (this) {
			pushRegistrations.add(params);
		}
		sendJson(ex, 200, "{\"status\":\"ok\"}");
	}

	public synchronized List<Map<String, String>> pushRegistrations() {
		return new ArrayList<Map<String, String>>(pushRegistrations);
	}

	/**
	 * A valve (post_type 1) by user_name with its content and, in "image", an optional base64 JPEG: stored (the picture as a
	 * file under /uploads/valves/, the post in "posts" for the next syncs) and answered as the app parses it.
	 */
	private void valve(HttpExchange ex, JsonObject data, Map<String, String> params) throws IOException {
		String name = params.get("user_name"), content = params.get("content"), image = params.get("image");
		if (name == null || name.trim().isEmpty() || content == null || content.trim().isEmpty() || !"1".equals(params.get("post_type"))) {
			sendJson(ex, 400, "{\"error\":\"user_name or content missing, or post_type not 1\"}");
			return;
		}
		JsonObject post = new JsonObject();
		synchronized (this) {
			JsonArray rows = data.getAsJsonArray("posts");
			int id = 0;
			for (JsonElement row : rows) {
				id = Math.max(id, row.getAsJsonObject().get("id").getAsInt());
			}
			post.addProperty("id", id + 1);
			post.addProperty("content", content);
			post.addProperty("user_name", name);
			post.addProperty("device_id", params.get("device_id"));
			post.addProperty("post_type", 1);
			post.addProperty("visible", true);
			post.addProperty("featured", false);
			if (image != null) {
				String path = "/uploads/valves/" + params.get("identifier") + "/" + (id + 1) + ".jpg";
				File file = new File(postedDir, path);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), Base64.getDecoder().decode(image));
				post.addProperty("image", path);
				post.addProperty("small_image", path);
			}
			post.addProperty("created_at", now());
			post.addProperty("updated_at", now());
			rows.add(post);
		}
		sendJson(ex, 200, gson.toJson(post));
	}
}
