/*
 * Stand-in for the services this app talks to and that cannot be had here, in one small HTTP
 * server: the game server's API (game/index.php/api/...), the subset of Facebook's Graph API the
 * Facebook stand-in calls (graph/...), the subset of Twitter's API twitter4j calls (twitter/...),
 * and the image the Twitter share attaches (logo.png). Users and friends come from users.json
 * beside this file. It keeps requests, games, posts and statuses in memory and prints each call.
 * Start: mvn -q -B compile exec:java -Dexec.mainClass=server.StandInServer [-Dexec.args=PORT]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

	/**
	 * Prefix of every game API path; the rest of the path (such as "game/gameMove") is the method
	 * name handed to game().
	 */
	static final String GAME = "/game/index.php/api/";
	/**
	 * Parsed users.json: its "me" id and its "users" array, where each user has an "id" and a
	 * "friends" array of ids that user() looks up.
	 */
	final JsonObject data;
	/**
	 * Registered devices keyed by UDID; each object gathers every field sent by the register
	 * calls.
	 */
	public final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
	/**
	 * Game requests keyed by "1", "2", ...; entries are never removed, so size()+1 always gives a
	 * new id.
	 */
	final Map<String, JsonObject> requests = new LinkedHashMap<String, JsonObject>();
	/**
	 * Running and ended games keyed by "token1", "token2", ...; an ended game stays here with an
	 * "ended" field.
	 */
	final Map<String, JsonObject> games = new LinkedHashMap<String, JsonObject>();
	public final List<String> posts = new ArrayList<String>();
	public final List<String> statuses = new ArrayList<String>();
	private HttpServer http;

	/**
	 * Reads the whole file as UTF-8; the top-level JSON value must be an object, or
	 * getAsJsonObject throws.
	 */
	public StandInServer(String dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	public static void main(String[] args) throws IOException {
		// Default port when no argument is given.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18931;
		new StandInServer("stubs/server/users.json").start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
	}

	public StandInServer start(int port) throws IOException {
		// Listens on the loopback address only; a backlog of 0 leaves the queue length to the
		// system.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context for "/" sends every path through handle(); any exception it throws becomes a
		// 500 reply whose JSON carries the exception's text.
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "{\"error\":\"" + e + "\"}");
			}
		});
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> form = parseForm(query);
		// String.valueOf turns a missing header into "null", so the startsWith checks below still
		// work.
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		// Multipart bodies are left for twitter() to split; body fields are merged after the
		// query, so a body field replaces a query field of the same name.
		if (!type.startsWith("multipart"))
			form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		if (path.startsWith(GAME)) {
			// The game client sends its JSON Base64-encoded in the "jsondata" field; the MIME
			// decoder tolerates line breaks in it, and a missing field makes decode throw, which
			// start() turns into a 500.
			JsonObject in = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(form.get("jsondata")),
					StandardCharsets.UTF_8)).getAsJsonObject();
			System.out.println("[server] " + path.substring(GAME.length()) + " " + in);
			reply(exchange, 200, game(path.substring(GAME.length()), in).toString());
		} else if (path.startsWith("/graph/")) {
			System.out.println("[server] graph " + exchange.getRequestMethod() + " " + path.substring(7) + " "
					+ summary(form));
			graph(exchange, path.substring(7), form);
		} else if (path.startsWith("/twitter/")) {
			twitter(exchange, path.substring(9), form, type, body);
		} else if (path.startsWith("/pictures/") || path.equals("/logo.png")) {
			System.out.println("[server] image " + path);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			// Every picture URL and the logo serve this one file, read relative to the working
			// directory.
			byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/reversi_image.png"));
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		} else {
			reply(exchange, 404, "{}");
		}
	}

	/** The game API: every answer has success 1, or success 0 with a reason. */
	JsonObject game(String method, JsonObject in) {
		JsonObject out = new JsonObject();
		out.addProperty("success", 1);
		if (method.equals("user/register") || method.equals("user/registerFBID")) {
			// Both register calls merge into the object for the same UDID; a user_fb_id of "0" is
			// not copied, so {UDID:"d1",user_fb_id:"7"} then {UDID:"d1",user_fb_id:"0"} keeps "7".
			JsonObject device = devices.computeIfAbsent(text(in, "UDID"), k -> new JsonObject());
			for (Map.Entry<String, JsonElement> e : in.entrySet())
				if (!(e.getKey().equals("user_fb_id") && "0".equals(text(in, "user_fb_id"))))
					device.add(e.getKey(), e.getValue());
		} else if (method.equals("game/gameRequest")) {
			String id = String.valueOf(requests.size() + 1);
			in.addProperty("status", "waiting");
			requests.put(id, in);
			JsonObject request = new JsonObject();
			request.addProperty("game_req_id", id);
			out.add("game_request_data", array(request));
		} else if (method.equals("game/gameRequestStatus")) {
			JsonObject request = requests.get(text(in, "game_req_id"));
			// Only a waiting request can be answered, so a second accept or reject of request "1"
			// fails.
			if (request == null || !"waiting".equals(text(request, "status")))
				return failure("No waiting game request " + text(in, "game_req_id"));
			if ("1".equals(text(in, "rejected"))) {
				request.addProperty("status", "rejected");
			} else {
				request.addProperty("status", "accepted");
				String token = "token" + (games.size() + 1);
				JsonObject game = new JsonObject();
				game.addProperty("token", token);
				// The game's id is the id of the request it came from.
				game.addProperty("game_id", text(in, "game_req_id"));
				game.add("moves", new JsonArray());
				games.put(token, game);
				out.add("game_data", array(game));
			}
		} else if (method.startsWith("game/")) {
			// Every other game/ method needs the token of a game that has not ended.
			JsonObject game = games.get(text(in, "token"));
			if (game == null || game.has("ended"))
				return failure("No running game for token " + text(in, "token"));
			if (method.equals("game/gameMove"))
				game.getAsJsonArray("moves").add(text(in, "game_move"));
			else if (method.equals("game/gameScore") || method.equals("game/gameTerminate"))
				game.addProperty("ended", method.substring(5));
			out.add("game_data", array(game));
		} else if (!method.equals("notification/notificationUpdate")) {
			return failure("Unknown method " + method);
		}
		return out;
	}

	private void graph(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
		String[] parts = path.split("/");
		// "me" resolves to the id under "me" in users.json; the access token is only required to
		// be present, never compared.
		JsonObject user = user(parts[0].equals("me") ? text(data, "me") : parts[0]);
		if (user == null || form.get("access_token") == null) {
			reply(exchange, 400, "{\"error\":{\"message\":\"Unknown user or no access token\",\"type\":\"OAuthException\"}}");
			return;
		}
		JsonObject out = new JsonObject();
		// "/graph/42" gives a profile, "/graph/42/friends" the friends' profiles, and any other
		// second segment, such as "feed", records a post whatever the HTTP method.
		if (parts.length == 1) {
			out = profile(user, exchange);
		} else if (parts[1].equals("friends")) {
			JsonArray friends = new JsonArray();
			for (JsonElement id : user.getAsJsonArray("friends"))
				friends.add(profile(user(id.getAsString()), exchange));
			out.add("data", friends);
		} else {
			posts.add(parts[0] + "/" + parts[1] + ": " + form.get("message") + (form.containsKey("source")
					? " [photo, " + Base64.getDecoder().decode(form.get("source")).length + " bytes]" : ""));
			System.out.println("[server] posted " + posts.get(posts.size() - 1));
			// Post ids join the user id and the running post count, as "42_3".
			out.addProperty("id", parts[0] + "_" + posts.size());
		}
		reply(exchange, 200, out.toString());
	}

	private JsonObject profile(JsonObject user, HttpExchange exchange) {
		// Copied so that removing "friends" does not change data; the picture URL uses the
		// request's Host header to point back at this server's /pictures/ route.
		JsonObject profile = user.deepCopy();
		profile.remove("friends");
		JsonObject picture = new JsonObject();
		picture.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/"
				+ text(user, "id") + ".png");
		JsonObject wrapper = new JsonObject();
		wrapper.add("data", picture);
		profile.add("picture", wrapper);
		return profile;
	}

	/** Twitter's OAuth steps and status updates, as twitter4j calls them; a repeated or too long text is refused. */
	private void twitter(HttpExchange exchange, String path, Map<String, String> form, String type, byte[] body)
			throws IOException {
		System.out.println("[server] twitter " + path);
		if (path.equals("oauth/request_token")) {
			reply(exchange, 200, "oauth_token=request1&oauth_token_secret=secret1&oauth_callback_confirmed=true");
		} else if (path.equals("oauth/authorize")) {
			exchange.getResponseHeaders().set("Location",
					"twitterapp://connect?oauth_token=" + form.get("oauth_token") + "&oauth_verifier=verifier1");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else if (path.equals("oauth/access_token")) {
			reply(exchange, 200, "oauth_token=1-access&oauth_token_secret=accesssecret&user_id=1&screen_name=ada");
		} else if (path.startsWith("1.1/statuses/update")) {
			String text = form.get("status");
			int media = 0;
			if (type.startsWith("multipart")) {
				// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and
				// the status part can be turned back into its bytes and decoded as UTF-8.
				String raw = new String(body, StandardCharsets.ISO_8859_1);
				String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
				for (String part : raw.split(boundary)) {
					// Each part's content starts after its blank line; the two chars dropped at
					// the end are the CRLF that precedes the next boundary.
					int start = part.indexOf("\r\n\r\n") + 4;
					if (part.contains("name=\"status\""))
						text = new String(part.substring(start, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
								StandardCharsets.UTF_8);
					else if (part.contains("name=\"media"))
						media = part.length() - start - 2;
				}
			}
			// Length is counted in UTF-16 chars: a 141-char text is refused with 403 and code 186.
			if (text.length() > 140) {
				System.out.println("[server] refused status over 140 characters: " + text);
				reply(exchange, 403, "{\"errors\":[{\"code\":186,\"message\":\"Status is over 140 characters.\"}]}");
				return;
			}
			// Compared with every status accepted since the server started.
			if (statuses.contains(text)) {
				System.out.println("[server] refused duplicate status: " + text);
				reply(exchange, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
				return;
			}
			statuses.add(text);
			System.out.println("[server] status " + statuses.size() + ": " + text + " [media " + media + " bytes]");
			// Twitter's created_at format; the English locale keeps day and month names parseable.
			String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
			JsonObject status = new JsonObject();
			// The status id is the running count, so the first accepted status has id 1.
			status.addProperty("id", statuses.size());
			status.addProperty("text", text);
			status.addProperty("created_at", date);
			JsonObject user = new JsonObject();
			user.addProperty("id", 1);
			user.addProperty("screen_name", "ada");
			user.addProperty("created_at", date);
			status.add("user", user);
			reply(exchange, 200, status.toString());
		} else {
			reply(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
		}
	}

	/**
	 * Linear search of users.json; null when no user has this id.
	 */
	private JsonObject user(String id) {
		for (JsonElement user : data.getAsJsonArray("users"))
			if (text(user.getAsJsonObject(), "id").equals(id))
				return user.getAsJsonObject();
		return null;
	}

	/**
	 * Lets a caller check the moves stored for a game token, as a plain list.
	 */
	public List<String> moves(String token) {
		return new Gson().fromJson(games.get(token).get("moves"), List.class);
	}

	public String requestStatus(String id) {
		return text(requests.get(id), "status");
	}

	private static JsonObject failure(String reason) {
		JsonObject out = new JsonObject();
		out.addProperty("success", 0);
		out.addProperty("reason", reason);
		System.out.println("[server] refused: " + reason);
		return out;
	}

	private static JsonArray array(JsonObject item) {
		JsonArray array = new JsonArray();
		array.add(item);
		return array;
	}

	/**
	 * Null for a missing key or a JSON null; numbers come back as their text, so UDID 5 gives "5".
	 */
	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}

	/**
	 * Log form of the fields: drops the access token and replaces a photo by its length.
	 */
	private static String summary(Map<String, String> form) {
		Map<String, String> shown = new LinkedHashMap<String, String>(form);
		shown.remove("access_token");
		if (shown.containsKey("source"))
			shown.put("source", "<" + shown.get("source").length() + " Base64 characters>");
		return shown.toString();
	}

	/**
	 * Pairs without '=' or with an empty name are dropped and a repeated name keeps its last
	 * value: "a=1&b&=2&a=3" gives {a=3}.
	 */
	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty())
			return form;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Every reply, including Twitter's form-encoded token replies, is labelled JSON; the length is
	 * in UTF-8 bytes, and closing the body ends the exchange.
	 */
	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
