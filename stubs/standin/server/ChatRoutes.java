/*
 * Part of the stand-in backend server (see StandInServer's header comment): the chat relay (owner
 * chatsdk) that the chat SDK stand-in (stubs/com/easemob/chat/RelayClient.java) talks to on host
 * chat.standin.example. All calls are POSTs; the body and the answer are JSON, the session token
 * travels in the Authorization header; an answer {"error": exists | auth | conflict | removed |
 * blocked} refuses the call.
 *   /users {username, password}      creates a chat account
 *   /login {username, password}      -> {token}; a new login ends the account's older session
 *   /logout                          ends the session
 *   /send {message}                  -> {time}; queues the message for its receiver, or for every
 *                                      other member of a group (a message is refused when the
 *                                      receiver has blacklisted the sender)
 *   /fetch {known: [group ids]}      -> {messages, groups, gone}: the messages waiting for the
 *                                      account (each handed out once), its groups, and those of
 *                                      the known groups it is no longer in ({groupId, groupName,
 *                                      destroyed})
 *   /groups                          -> {groups}
 *   /blacklist {username, both}      blacklists a user (both: each the other)
 *   /files?name=N (the file's bytes) -> {url}; a GET of that URL serves the file back.
 * Tables: chat_users {username, password}, chat_sessions {token, username, active}, chat_inbox
 * {to, message, delivered}, chat_blacklist {owner, username}, chat_groups {groupId, groupName,
 * members: [user names]} (no app call makes a group; a test adds one to state()).
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatRoutes {

	static final String HOST = "chat.standin.example";

	private ChatRoutes() {
	}

	static void register() {
		StandInServer.route(HOST, "/users", ChatRoutes::createUser);
		StandInServer.route(HOST, "/login", ChatRoutes::login);
		StandInServer.route(HOST, "/logout", req -> {
			state().delete("chat_sessions", "token", String.valueOf(req.header("Authorization")));
			return new JSONObject();
		});
		StandInServer.route(HOST, "/send", ChatRoutes::send);
		StandInServer.route(HOST, "/fetch", ChatRoutes::fetch);
		StandInServer.route(HOST, "/groups", req -> {
			String user = user(req);
			return user.startsWith("!") ? error(user) : Json.of("groups", groupsOf(user));
		});
		StandInServer.route(HOST, "/blacklist", ChatRoutes::blacklist);
		StandInServer.route(HOST, "/files", ChatRoutes::upload);
	}

	private static State state() {
		return StandInServer.state();
	}

	private static JSONObject body(Request req) {
		Object json = req.json();
		return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
	}

	private static JSONObject error(String code) {
		return Json.of("error", code.startsWith("!") ? code.substring(1) : code);
	}

	private static Object createUser(Request req) {
		JSONObject body = body(req);
		String username = body.optString("username");
		if (username.isEmpty() || state().find("chat_users", "username", username) != null) {
			return error("exists");
		}
		state().insert("chat_users", Json.of("username", username, "password", body.optString("password")));
		return new JSONObject();
	}

	private static Object login(Request req) {
		JSONObject body = body(req);
		JSONObject user = state().find("chat_users", "username", body.optString("username"));
		if (user == null || !user.optString("password").equals(body.optString("password"))) {
			return error("auth");
		}
		for (JSONObject session : state().where("chat_sessions", "username", body.optString("username"))) {
			Json.put(session, "active", false);
		}
		String token = UUID.randomUUID().toString();
		state().insert("chat_sessions", Json.of("token", token, "username", user.optString("username"), "active", true));
		return Json.of("token", token);
	}

	/** The session's account, or "!auth", "!conflict" (logged in elsewhere) or "!removed". */
	private static String user(Request req) {
		JSONObject session = state().find("chat_sessions", "token", String.valueOf(req.header("Authorization")));
		if (session == null) {
			return "!auth";
		}
		String username = session.optString("username");
		if (state().find("chat_users", "username", username) == null) {
			return "!removed";
		}
		return session.optBoolean("active") ? username : "!conflict";
	}

	private static boolean blocked(String owner, String username) {
		for (JSONObject row : state().where("chat_blacklist", "owner", owner)) {
			if (row.optString("username").equals(username)) {
				return true;
			}
		}
		return false;
	}

	private static List<String> members(JSONObject group) {
		List<String> members = new ArrayList<>();
		JSONArray list = group.optJSONArray("members");
		for (int i = 0; list != null && i < list.length(); i++) {
			members.add(list.optString(i));
		}
		return members;
	}

	private static Object send(Request req) {
		String from = user(req);
		if (from.startsWith("!")) {
			return error(from);
		}
		JSONObject message = body(req).optJSONObject("message");
		if (message == null) {
			return Reply.status(400, "no message");
		}
		long time = System.currentTimeMillis();
		Json.put(message, "from", from);
		Json.put(message, "time", time);
		String to = message.optString("to");
		if ("GroupChat".equals(message.optString("chatType"))) {
			JSONObject group = state().find("chat_groups", "groupId", to);
			if (group == null || !members(group).contains(from)) {
				return error("auth");
			}
			for (String member : members(group)) {
				if (!member.equals(from) && !blocked(member, from)) {
					queue(member, message);
				}
			}
		} else {
			if (blocked(to, from)) {
				return error("blocked");
			}
			queue(to, message);
		}
		return Json.of("time", time);
	}

	private static void queue(String to, JSONObject message) {
		state().insert("chat_inbox", Json.of("to", to, "message", Json.copy(message), "delivered", false));
	}

	private static Object fetch(Request req) {
		String user = user(req);
		if (user.startsWith("!")) {
			return error(user);
		}
		JSONArray messages = new JSONArray();
		for (JSONObject row : state().where("chat_inbox", "to", user)) {
			if (!row.optBoolean("delivered")) {
				Json.put(row, "delivered", true);
				messages.put(Json.copy(row.optJSONObject("message")));
			}
		}
		JSONArray groups = groupsOf(user);
		JSONArray gone = new JSONArray();
		JSONArray known = body(req).optJSONArray("known");
		for (int i = 0; known != null && i < known.length(); i++) {
			JSONObject group = state().find("chat_groups", "groupId", known.optString(i));
			if (group == null) {
				gone.put(Json.of("groupId", known.optString(i), "groupName", "", "destroyed", true));
			} else if (!members(group).contains(user)) {
				gone.put(Json.of("groupId", known.optString(i), "groupName", group.optString("groupName"), "destroyed", false));
			}
		}
		return Json.of("messages", messages, "groups", groups, "gone", gone);
	}

	private static JSONArray groupsOf(String user) {
		JSONArray groups = new JSONArray();
		for (JSONObject group : state().table("chat_groups")) {
			if (members(group).contains(user)) {
				groups.put(Json.of("groupId", group.optString("groupId"), "groupName", group.optString("groupName")));
			}
		}
		return groups;
	}

	private static Object blacklist(Request req) {
		String owner = user(req);
		if (owner.startsWith("!")) {
			return error(owner);
		}
		JSONObject body = body(req);
		String username = body.optString("username");
		if (!blocked(owner, username)) {
			state().insert("chat_blacklist", Json.of("owner", owner, "username", username));
		}
		if (body.optBoolean("both") && !blocked(username, owner)) {
			state().insert("chat_blacklist", Json.of("owner", username, "username", owner));
		}
		return new JSONObject();
	}

	private static Object upload(Request req) {
		String user = user(req);
		if (user.startsWith("!")) {
			return error(user);
		}
		String name = req.query("name") == null ? "file" : req.query("name").replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/chatfiles/" + UUID.randomUUID() + "_" + name;
		state().saveFile(path, Reply.isImagePath(name) ? "image/" + name.substring(name.lastIndexOf('.') + 1) : "application/octet-stream", req.body());
		return Json.of("url", "http://" + HOST + path);
	}
}
