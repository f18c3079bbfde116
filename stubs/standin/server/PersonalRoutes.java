/*
 * Part of the stand-in backend server (see StandInServer's header comment): the personal area's
 * calls (personal.md): points and their rewards (award(), "taskstatus"), sign-in days, tasks, the
 * newbie offer, fans and follows, the invite page, coupons (bonus), the points log and the points
 * ranking (user search and nearby users: ContactRoutes).
 * Tables: "signins" {user_id, date}, "follows" {userid, concernid, time}, "point_log",
 * "bonus" (coupons held), "task_done" {user_id, task, date}. Seed: "prize" (points per task),
 * "bonus_types" (coupon codes one can add), "invite", "newbie", "signin".
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class PersonalRoutes {

	private static final String PET_API = "api.petservice.example,api.service.example";
	private static final String[] NEWBIE = { "firstUpdateAvatar", "firstUpdateNick", "firstPointPraise", "firstSendPetcircle", "firstInquiry", "firstShopping" };

	private PersonalRoutes() {
	}

	static void register() {
		String shop = AccountRoutes.SHOP;
		String path = AccountRoutes.SHOP_PATH;
		StandInServer.api(PET_API, "/petapp/app/api.php", "user", "signin_info", PersonalRoutes::signInInfo);
		StandInServer.api(PET_API, "/petapp/app/api.php", "user", "signin", PersonalRoutes::signIn);
		StandInServer.api(PET_API, "/petapp/app/api.php", "user", "getNewbieInfo", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			return Json.of("errorcode", 0, "newbie_status", user != null && user.optInt("newbie", 1) == 1 ? 1 : 0, "newbieInfo", newbieInfo());
		});
		StandInServer.route(AccountRoutes.PET, "/pethouse/task/task.php", PersonalRoutes::tasks);
		StandInServer.api(PET_API, "/pethouse/app/api.php", "user", "fetch_fans", req -> follows(req, "concernid", "userid"));
		StandInServer.api(PET_API, "/pethouse/app/api.php", "user", "fetch_concerns", req -> follows(req, "userid", "concernid"));
		StandInServer.api(PET_API, "/pethouse/app/api.php", "user", "post_concern", req -> {
			String from = req.str("userid", "");
			String to = req.str("concernid", "");
			if (AccountRoutes.user(from) == null || AccountRoutes.user(to) == null || from.equals(to)) {
				return Json.petError(1, "no such user");
			}
			if (following(from, to) == null) {
				state().insert("follows", Json.of("userid", from, "concernid", to, "time", State.now()));
			}
			return Json.pet("");
		});
		StandInServer.api(PET_API, "/pethouse/app/api.php", "user", "delete_concern", req -> {
			JSONObject row = following(req.str("userid", ""), req.str("cancelid", ""));
			if (row == null) {
				return Json.petError(1, "not following");
			}
			state().table("follows").remove(row);
			return Json.pet("");
		});
		StandInServer.api(PET_API, "/pethouse/app/api.php", "user", "get_user_other_info", req -> {
			JSONObject user = AccountRoutes.user(req.str("userid"));
			if (user == null) {
				return Json.petError(1, "no such user");
			}
			String id = user.optString("userid");
			return Json.pet(Json.of("related_num", String.valueOf(state().where("follows", "userid", id).size()),
					"friend_num", String.valueOf(state().where("follows", "concernid", id).size()),
					"is_concern", following(req.str("fromid", ""), id) == null ? "0" : "1", "background", user.optString("background"),
					"rank_points", user.optInt("rank_points"), "rank_level", AccountRoutes.level(user)));
		});
		StandInServer.api("petservice.example", "/api/app.php", "user", "inviteInfo", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			JSONObject invite = Json.copy(state().seed.optJSONObject("invite") == null ? new JSONObject() : state().seed.optJSONObject("invite"));
			Json.put(invite, "invite_code", user == null ? "" : user.optString("invite_code"));
			return Json.of("error_code", 0, "content", invite);
		});
		StandInServer.api(shop, path, "user", "bonus_list", req -> {
			List<JSONObject> held = state().where("bonus", "user_id", req.str("user_id", ""));
			int size = req.integer("size", 10);
			JSONArray list = new JSONArray();
			for (JSONObject b : Json.page(held, req.integer("page", 1), size)) {
				// the status the shop shows: a used coupon links to its order
				String order = b.optString("order_id", "0");
				list.put(Json.put(Json.copy(b), "status", "0".equals(order) ? "unused" : "<a href=\"user.php?act=order_detail&order_id=" + order + "\">used</a>"));
			}
			return Json.shop(Json.of("list", list, "total", ShopRoutes.pageInfo(held.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(shop, path, "user", "bonus_add", req -> {
			String sn = req.str("bonus_sn", "");
			JSONObject type = state().find("bonus_types", "bonus_sn", sn);
			if (AccountRoutes.user(req.str("user_id")) == null || type == null || state().find("bonus", "bonus_sn", sn) != null) {
				return Json.shopError(532);
			}
			JSONObject held = Json.copy(type);
			Json.put(held, "bonus_id", state().nextId("bonus"));
			Json.put(held, "user_id", req.str("user_id"));
			Json.put(held, "order_id", "0");
			Json.put(held, "status", "0");
			state().insert("bonus", held);
			return Json.shop("");
		});
		StandInServer.api(shop, path, "user", "integral_log", req -> {
			List<JSONObject> log = state().where("point_log", "user_id", req.str("user_id", ""));
			int size = req.integer("size", 10);
			return Json.shop(Json.of("list", Json.array(Json.page(log, req.integer("page", 1), size)),
					"total", ShopRoutes.pageInfo(log.size(), req.integer("page", 1), size)));
		});
		StandInServer.api("store.example," + shop, path, "user", "integral_rank", PersonalRoutes::pointsRank);
		StandInServer.api("api.shop.example", "/pethouse/app/api.php", "user", "CheckTaskStatus", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			return user == null ? Json.petError(1, "no such user") : Json.pet(((JSONObject) tasks(req)).optJSONObject("taskstatus").optJSONObject("newbietask"));
		});
		StandInServer.api("api.shop.example", "/pethouse/app/api.php", "user", "updateTaskStatus", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			return user == null ? Json.petError(1, "no such user") : Json.of("errorcode", 0, "taskstatus", award(user, req.str("type", "")));
		});
	}

	static State state() {
		return StandInServer.state();
	}

	/** The newbie offer of the seed, its rewards as goods items of the catalog (stock as it is now); null when there is none. */
	private static JSONObject newbieInfo() {
		JSONObject seed = state().seed.optJSONObject("newbie");
		if (seed == null) {
			return null;
		}
		JSONObject info = Json.copy(seed);
		JSONArray rewards = new JSONArray();
		JSONArray ids = seed.optJSONArray("rewards");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject g = ShopRoutes.goods(ids.optJSONObject(i).optString("goods_id"));
			if (g != null) {
				rewards.put(ShopRoutes.goodsItem(g));
			}
		}
		Json.put(info, "rewards", rewards);
		return info;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static JSONObject prize() {
		JSONObject p = state().seed.optJSONObject("prize");
		return p == null ? new JSONObject() : p;
	}

	/** Adds points to the user (beans and level points) and writes the points log. */
	static void addPoints(JSONObject user, int points, String why) {
		Json.put(user, "pay_points", user.optInt("pay_points") + points);
		Json.put(user, "rank_points", user.optInt("rank_points") + points);
		state().insert("point_log", Json.of("log_id", String.valueOf(state().nextId("point_log")), "user_id", user.optString("userid"),
				"pay_points", points, "change_time", State.seconds(), "change_desc", why, "formated_change_time", State.now()));
		if (points > 0) {
			ShellRoutes.notify(user.optString("userid"), 6, "+" + points, why, Json.of("bean", points));
		}
	}

	private static int doneToday(JSONObject user, String task) {
		int n = 0;
		for (JSONObject d : state().where("task_done", "user_id", user.optString("userid"))) {
			n += task.equals(d.optString("task")) && today().equals(d.optString("date")) ? 1 : 0;
		}
		return n;
	}

	private static boolean doneEver(JSONObject user, String task) {
		for (JSONObject d : state().where("task_done", "user_id", user.optString("userid"))) {
			if (task.equals(d.optString("task"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The reward for a task the user just did, as the "taskstatus" the app reads: {errorcode:0,
	 * points, task_type} when points were given, {errorcode:1} when none are due. Tasks: "comment"
	 * (task_type 256) and "praise" (512) a few times a day, the newbie tasks once (a first praise
	 * counts as firstPointPraise), "share" and "winEssencePost".
	 */
	static JSONObject award(JSONObject user, String task) {
		if (user == null) {
			return Json.of("errorcode", 1);
		}
		if ("praise".equals(task) && !doneEver(user, "firstPointPraise")) {
			task = "firstPointPraise";
		}
		int points;
		String type = null;
		if ("comment".equals(task) || "praise".equals(task)) {
			String step = "comment".equals(task) ? "step_comment" : "step_praise";
			String max = "comment".equals(task) ? "max_comment_count" : "max_praise_count";
			if (doneToday(user, task) >= prize().optInt(max, 5)) {
				return Json.of("errorcode", 1);
			}
			points = prize().optInt(step, 1);
			type = "comment".equals(task) ? "256" : "512";
		} else if (!prize().has(task)) {
			return Json.of("errorcode", 1);
		} else {
			boolean once = !"share".equals(task);
			if (once ? doneEver(user, task) : doneToday(user, task) > 0) {
				return Json.of("errorcode", 1);
			}
			points = prize().optInt(task, 5);
		}
		state().insert("task_done", Json.of("user_id", user.optString("userid"), "task", task, "date", today()));
		addPoints(user, points, task);
		return type == null ? Json.of("errorcode", 0, "points", String.valueOf(points))
				: Json.of("errorcode", 0, "points", String.valueOf(points), "task_type", type);
	}

	/** Days in a row the user signed in, ending today (or yesterday when not yet today). */
	private static int streak(JSONObject user) {
		Calendar day = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		List<String> dates = new ArrayList<>();
		for (JSONObject s : state().where("signins", "user_id", user.optString("userid"))) {
			dates.add(s.optString("date"));
		}
		if (!dates.contains(f.format(day.getTime()))) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		int n = 0;
		while (dates.contains(f.format(day.getTime()))) {
			n++;
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}

	private static boolean signedToday(JSONObject user) {
		for (JSONObject s : state().where("signins", "user_id", user.optString("userid"))) {
			if (today().equals(s.optString("date"))) {
				return true;
			}
		}
		return false;
	}

	private static Object signInInfo(Request req) {
		JSONObject user = AccountRoutes.user(req.str("user_id"));
		if (user == null) {
			return Json.petError(1, "no such user");
		}
		JSONObject signin = state().seed.optJSONObject("signin") == null ? new JSONObject() : state().seed.optJSONObject("signin");
		int streak = streak(user);
		JSONObject status = Json.of("date", today(), "points", 1, "bonus", signin.optInt("bonus", 7), "continuous_days", streak,
				"signin_days", signedToday(user) ? 1 : 0, "signindays", streak, "prize", signin.optString("prize"), "title", signin.optString("title"),
				"tip", signin.optString("tip"), "rule_url", signin.optString("rule_url"), "integral", String.valueOf(user.optInt("pay_points")),
				"signin_status", signedToday(user) ? 1 : 0);
		return Json.pet(Json.of("status", status, "days", signInRank()));
	}

	/** The sign-in ranking: users with a streak, longest first, as rank rows {userid, name, avatarSmall, total, rank}. */
	private static JSONArray signInRank() {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject u : state().table("users")) {
			if (streak(u) > 0) {
				users.add(u);
			}
		}
		users.sort((a, b) -> streak(b) - streak(a));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < users.size() && i < 20; i++) {
			JSONObject u = users.get(i);
			rows.put(Json.of("userid", u.optString("userid"), "name", u.optString("name"), "avatarSmall", u.optString("avatarsmall"),
					"total", String.valueOf(streak(u)), "rank", String.valueOf(i + 1)));
		}
		return rows;
	}

	/**
	 * Sign-in: 411 when already signed today; 412 with the newbie offer while the user is a newbie
	 * (until the offer is taken or given up); else points for the day, a bonus on every bonus-th
	 * day in a row.
	 */
	private static Object signIn(Request req) {
		JSONObject user = AccountRoutes.user(req.str("user_id"));
		if (user == null) {
			return Json.petError(1, "no such user");
		}
		if (user.optInt("newbie", 1) == 1 && newbieInfo() != null) {
			return Json.of("errorcode", 412, "errormessage", "newbie offer", "newbieInfo", newbieInfo());
		}
		if (signedToday(user)) {
			return Json.of("errorcode", 411, "errormessage", "signed in today already", "signindata",
					Json.of("signindays", streak(user), "signinpoints", 0));
		}
		state().insert("signins", Json.of("user_id", user.optString("userid"), "date", today()));
		int days = streak(user);
		JSONObject signin = state().seed.optJSONObject("signin") == null ? new JSONObject() : state().seed.optJSONObject("signin");
		int points = prize().optInt("signin", 5) + (days % signin.optInt("bonus", 7) == 0 ? signin.optInt("bonus_points", 20) : 0);
		addPoints(user, points, "signin");
		state().insert("task_done", Json.of("user_id", user.optString("userid"), "task", "signin", "date", today()));
		return Json.of("errorcode", 0, "signindata", Json.of("signindays", days, "signinpoints", points));
	}

	private static Object tasks(Request req) {
		JSONObject user = AccountRoutes.user(req.str("user_id"));
		if (user == null) {
			return Json.petError(1, "no such user");
		}
		JSONObject newbie = new JSONObject();
		for (String task : NEWBIE) {
			Json.put(newbie, task, doneEver(user, task) ? 1 : 0);
		}
		JSONObject status = Json.of("dailytask", Json.of("signin", signedToday(user) ? 1 : 0, "share", doneToday(user, "share") > 0 ? 1 : 0),
				"newbietask", newbie, "advancedtask", Json.of("winEssencePost", doneEver(user, "winEssencePost") ? 1 : 0),
				"commenttask", Json.of("comment_num", doneToday(user, "comment"), "comment_count", prize().optInt("max_comment_count", 5)),
				"parisetask", Json.of("parise_num", doneToday(user, "praise"), "parise_count", prize().optInt("max_praise_count", 5)));
		return Json.of("errorcode", 0, "taskstatus", status, "prize", prize());
	}

	private static JSONObject following(String from, String to) {
		for (JSONObject f : state().where("follows", "userid", from)) {
			if (to.equals(f.optString("concernid"))) {
				return f;
			}
		}
		return null;
	}

	/** Fans (who follow userid) or follows (whom userid follows), newest first. */
	private static Object follows(Request req, String match, String other) {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject f : state().where("follows", match, req.str("userid", ""))) {
			JSONObject u = AccountRoutes.user(f.optString(other));
			if (u != null) {
				users.add(0, AccountRoutes.petUser(u));
			}
		}
		return Json.of("errorcode", "0", "content", Json.array(Json.page(users, req.integer("page", 1), req.integer("pagesize", 20))));
	}

	/** The points ranking: users by beans; "user" is the asker's place. */
	private static Object pointsRank(Request req) {
		List<JSONObject> users = new ArrayList<>(state().table("users"));
		users.sort((a, b) -> b.optInt("pay_points") - a.optInt("pay_points"));
		JSONArray rows = new JSONArray();
		int mine = 0;
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.get(i);
			if (u.optString("userid").equals(req.str("user_id"))) {
				mine = i + 1;
			}
			if (i < req.integer("limit", 20)) {
				rows.put(Json.of("user_id", u.optString("userid"), "name", u.optString("name"), "sum_points", String.valueOf(u.optInt("pay_points")),
						"avatarsmall", u.optString("avatarsmall")));
			}
		}
		return Json.of("error", 0, "user", mine, "content", rows.toString());
	}
}
