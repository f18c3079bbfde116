/*
 * Part of the stand-in backend server (see StandInServer's header comment): accounts, the SMS codes
 * it issues, API tokens, login, register and user info, for the shop API (shop.example, model user)
 * and the community server's login/register/profile calls (api.service.example:19980 ...).
 * One row per account in table "users": the shop's user_id (int) and the community's userid (the
 * same number as text) name one account. Other routes use user(), petUser() and shopInfo().
 */
package standin.server;

import java.util.Random;

import org.json.JSONObject;

final class AccountRoutes {

	static final String SHOP = "shop.example";
	static final String SHOP_PATH = "/api/app.php";
	/** Hosts of the community server the code names, with and without its port. */
	static final String PET = "api.service.example:19980,api.service.example,api.petservice.example:19980,api.petservice.example";
	private static final Random random = new Random();

	private AccountRoutes() {
	}

	static void register() {
		StandInServer.api(SHOP, SHOP_PATH, "config", "get_token", req -> {
			String token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			state().insert("tokens", Json.of("token", token, "time", State.seconds()));
			return Json.shop(Json.of("token", token));
		});
		StandInServer.api(SHOP, SHOP_PATH, "user", "login", AccountRoutes::login);
		StandInServer.api(SHOP, SHOP_PATH, "user", "wxlogin", req -> outsideLogin(req, "wx_openid", "openid"));
		StandInServer.api(SHOP, SHOP_PATH, "user", "qqlogin", req -> outsideLogin(req, "qq_openid", "openid"));
		StandInServer.api(SHOP, SHOP_PATH, "user", "register", AccountRoutes::registerShop);
		StandInServer.api(SHOP, SHOP_PATH, "user", "get_password_tel", AccountRoutes::sendCode);
		StandInServer.api(SHOP, SHOP_PATH, "user", "update_password_tel", AccountRoutes::resetPassword);
		StandInServer.api(SHOP, SHOP_PATH, "user", "edit_info", AccountRoutes::editInfo);
		StandInServer.api(SHOP, SHOP_PATH, "user", "edit_password", AccountRoutes::editPassword);
		StandInServer.api(SHOP, SHOP_PATH, "user", "bindwx", AccountRoutes::bindWx);
		StandInServer.api(SHOP, SHOP_PATH, "user", "info", req -> {
			JSONObject user = user(req.str("user_id"));
			return user == null ? Json.shopError(517) : shopInfo(user);
		});
		StandInServer.api(SHOP, SHOP_PATH, "user", "giveupNewbie", req -> {
			JSONObject user = user(req.str("user_id"));
			if (user == null) {
				return Json.shopError(517);
			}
			Json.put(user, "newbie", 0);
			return Json.shop("");
		});
		StandInServer.route(PET, "/pethouse/login.php", AccountRoutes::loginPet);
		StandInServer.route(PET, "/pethouse/registerNew.php", AccountRoutes::registerPet);
		StandInServer.route(PET, "/pethouse/reviseName.php", AccountRoutes::reviseName);
		StandInServer.route("api.petapp.example,api.service.example", "/pethouse/upload_avatar.php", AccountRoutes::uploadAvatar);
	}

	static State state() {
		return StandInServer.state();
	}

	/** The account with this id (the shop's user_id or the community's userid), or null. */
	static JSONObject user(String id) {
		return id == null || id.isEmpty() ? null : state().find("users", "userid", id);
	}

	private static JSONObject byName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (JSONObject u : state().table("users")) {
			if (name.equals(u.optString("user_name")) || name.equals(u.optString("mobile_phone"))) {
				return u;
			}
		}
		return null;
	}

	private static boolean tokenIssued(String token) {
		return state().find("tokens", "token", token) != null;
	}

	/** A new account with the shop's fields; the community profile comes with registerNew.php. */
	private static JSONObject newUser(String userName, String password, String phone) {
		int id = state().nextId("users");
		String now = State.seconds();
		JSONObject u = Json.of("user_id", id, "userid", String.valueOf(id), "user_name", userName, "password", password,
				"mobile_phone", phone == null ? "" : phone, "email", "", "sex", "0", "birthday", "", "reg_time", now,
				"last_login", now, "visit_count", 0, "pay_points", 0, "rank_points", 0, "user_money", "0.00",
				"invite_code", "IV" + id, "newbie", 1, "name", userName, "registertime", State.now(),
				"avatar", "/avatar/" + id + ".jpg", "avatarsmall", "/avatar/" + id + "s.jpg", "background", "");
		return state().insert("users", u);
	}

	private static Object login(Request req) {
		String token = req.str("token", "");
		String name = req.str("user_name", "");
		String password = req.str("password", "");
		if (token.isEmpty()) {
			return Json.shopError(501);
		}
		if (!tokenIssued(token)) {
			return Json.shopError(1002);
		}
		if (name.isEmpty()) {
			return Json.shopError(502);
		}
		if (password.isEmpty()) {
			return Json.shopError(503);
		}
		JSONObject user = byName(name);
		if (user == null) {
			return Json.shopError(504);
		}
		if (!password.equals(user.optString("password"))) {
			return Json.shopError(505);
		}
		return loggedIn(user);
	}

	private static Object loggedIn(JSONObject user) {
		Json.put(user, "last_login", State.seconds());
		Json.put(user, "visit_count", user.optInt("visit_count") + 1);
		return Json.shop(Json.of("user_id", user.optInt("user_id"), "user_name", user.optString("user_name")));
	}

	/** WeChat / QQ login: the account bound to the openid, made on first login. */
	private static Object outsideLogin(Request req, String key, String field) {
		String token = req.str("token", "");
		String openid = req.str(field, "");
		if (token.isEmpty()) {
			return Json.shopError(501);
		}
		if (!tokenIssued(token)) {
			return Json.shopError(1002);
		}
		if (openid.isEmpty()) {
			return Json.shopError(1006);
		}
		JSONObject user = state().find("users", key, openid);
		if (user == null) {
			String name = req.str("user_name", "user");
			String unique = name;
			for (int n = 2; byName(unique) != null; n++) {
				unique = name + n;
			}
			user = newUser(unique, "", "");
			Json.put(user, key, openid);
			if (req.str("unionid") != null) {
				Json.put(user, "wx_unionid", req.str("unionid"));
			}
		}
		return loggedIn(user);
	}

	private static Object registerShop(Request req) {
		String token = req.str("token", "");
		String name = req.str("user_name", "");
		String password = req.str("password", "");
		String phone = req.str("mobile_phone", "");
		if (token.isEmpty()) {
			return Json.shopError(501);
		}
		if (!tokenIssued(token)) {
			return Json.shopError(1002);
		}
		if (name.isEmpty()) {
			return Json.shopError(502);
		}
		if (password.isEmpty()) {
			return Json.shopError(503);
		}
		if (name.length() < 3) {
			return Json.shopError(508);
		}
		if (password.length() < 6) {
			return Json.shopError(509);
		}
		if (byName(name) != null) {
			return Json.shopError(512);
		}
		if (!phone.isEmpty() && byName(phone) != null) {
			return Json.shopError(514);
		}
		String inviter = req.str("inviter", "");
		if (!inviter.isEmpty() && state().find("users", "invite_code", inviter) == null) {
			return Json.shopError(1011);
		}
		JSONObject user = newUser(name, password, phone);
		if (req.str("email") != null) {
			Json.put(user, "email", req.str("email"));
		}
		if (!inviter.isEmpty()) {
			Json.put(user, "inviter", inviter);
		}
		ShellRoutes.notify(user.optString("userid"), 0, "Welcome", "Welcome, " + name, null);
		return Json.shop(Json.of("user_id", user.optInt("user_id"), "user_name", name));
	}

	/** Issues an SMS code for register / password reset / phone binding; the app compares it with the typed one. */
	private static Object sendCode(Request req) {
		String flag = req.str("flg", "");
		String tel = req.str("tel", "");
		if (tel.isEmpty()) {
			return Json.shopError(507);
		}
		if (!tel.matches("1\\d{10}")) {
			return Json.shopError(511);
		}
		JSONObject owner = byName(tel);
		if (("user_register".equals(flag) && owner != null)
				|| ("bind_phone".equals(flag) && owner != null && !owner.optString("userid").equals(req.str("user_id")))) {
			return Json.shopError(514);
		}
		if ("get_password".equals(flag) && owner == null) {
			return Json.shopError(517);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		state().delete("sms_codes", "tel", tel);
		state().insert("sms_codes", Json.of("tel", tel, "code", code, "flg", flag, "time", State.seconds()));
		JSONObject answer = Json.shop("");
		Json.put(answer, "code", code);
		return answer;
	}

	private static boolean codeMatches(String tel, String code) {
		JSONObject sent = state().find("sms_codes", "tel", tel);
		return sent != null && sent.optString("code").equals(code);
	}

	private static Object resetPassword(Request req) {
		String tel = req.str("tel", "");
		String password = req.str("password", "");
		if (!codeMatches(tel, req.str("code", ""))) {
			return Json.shopError(518);
		}
		JSONObject user = byName(tel);
		if (user == null) {
			return Json.shopError(517);
		}
		if (password.length() < 6) {
			return Json.shopError(509);
		}
		Json.put(user, "password", password);
		state().delete("sms_codes", "tel", tel);
		return Json.shop("");
	}

	/** Phone binding (mobile_phone + code), the inviter code, or any one profile field. */
	private static Object editInfo(Request req) {
		JSONObject user = user(req.str("user_id"));
		if (user == null) {
			return Json.shopError(517);
		}
		JSONObject data = req.data();
		if (data.has("code")) {
			String tel = req.str("mobile_phone", "");
			if (!codeMatches(tel, req.str("code"))) {
				return Json.shopError(518);
			}
			JSONObject owner = byName(tel);
			if (owner != null && owner != user) {
				return Json.shopError(514);
			}
			Json.put(user, "mobile_phone", tel);
			state().delete("sms_codes", "tel", tel);
			return shopInfo(user);
		}
		if (data.has("inviter")) {
			String code = req.str("inviter", "");
			if (code.equals(user.optString("invite_code"))) {
				return Json.shopError(1010);
			}
			if (state().find("users", "invite_code", code) == null) {
				return Json.shopError(1011);
			}
		}
		for (String key : new String[] { "inviter", "sex", "birthday", "email", "qq", "msn", "office_phone", "home_phone", "user_name" }) {
			if (data.has(key)) {
				Json.put(user, key, req.str(key));
			}
		}
		return shopInfo(user);
	}

	private static Object editPassword(Request req) {
		JSONObject user = user(req.str("user_id"));
		if (user == null) {
			return Json.of("error", "517");
		}
		String old = user.optString("password");
		if (!old.isEmpty() && !old.equals(req.str("password", ""))) {
			return Json.of("error", "522");
		}
		String fresh = req.str("new_password", "");
		if (fresh.length() < 6) {
			return Json.of("error", "509");
		}
		Json.put(user, "password", fresh);
		return Json.of("error", "0");
	}

	private static Object bindWx(Request req) {
		JSONObject user = user(req.str("user_id"));
		String openid = req.str("openid", "");
		String unionid = req.str("unionid", "");
		if (user == null) {
			return Json.shopError(517);
		}
		if (openid.isEmpty()) {
			return Json.shopError(1006);
		}
		if (unionid.isEmpty()) {
			return Json.shopError(1007);
		}
		JSONObject other = state().find("users", "wx_openid", openid);
		if (other != null && other != user) {
			return Json.shopError(1009);
		}
		Json.put(user, "wx_openid", openid);
		Json.put(user, "wx_unionid", unionid);
		return shopInfo(user);
	}

	/** The shop's user info envelope (ResponseParser.parseUserInfo reads every key). */
	static JSONObject shopInfo(JSONObject u) {
		String reg = u.optString("reg_time");
		String last = u.optString("last_login");
		int points = u.optInt("pay_points");
		int bonuses = 0;
		for (JSONObject b : state().where("bonus", "user_id", u.optString("userid"))) {
			bonuses += "0".equals(b.optString("order_id")) ? 1 : 0;
		}
		JSONObject content = Json.of("user_id", u.optInt("user_id"), "email", u.optString("email"), "user_name", u.optString("user_name"),
				"sex", u.optString("sex", "0"), "birthday", u.optString("birthday"), "user_money", u.optString("user_money", "0.00"),
				"frozen_money", "0.00", "pay_points", String.valueOf(points), "rank_points", String.valueOf(u.optInt("rank_points")),
				"address_id", u.optString("address_id", "0"), "reg_time", reg, "last_login", last, "last_ip", "127.0.0.1",
				"visit_count", String.valueOf(u.optInt("visit_count")), "user_rank", String.valueOf(level(u)), "parent_id", "0",
				"msn", u.optString("msn"), "qq", u.optString("qq"), "office_phone", u.optString("office_phone"),
				"home_phone", u.optString("home_phone"), "mobile_phone", u.optString("mobile_phone"),
				"is_validated", u.optString("mobile_phone").isEmpty() ? "0" : "1",
				"formated_reg_time", formatSeconds(reg), "formated_last_login", formatSeconds(last),
				"formated_user_money", "¥" + u.optString("user_money", "0.00") + "元", "formated_frozen_money", "¥0.00元",
				"rank_name", "Lv" + level(u), "rank_level", level(u), "bonus_number", String.valueOf(bonuses),
				"is_bindwx", u.has("wx_openid") ? "1" : "0", "is_bindqq", u.has("qq_openid") ? "1" : "0",
				"haspassword", !u.optString("password").isEmpty(), "inviter", u.optString("inviter"));
		return Json.shop(content);
	}

	/** The community's user object (JsonParser.parseUserInfo / parseUserList). */
	static JSONObject petUser(JSONObject u) {
		return Json.of("userid", u.optString("userid"), "name", u.optString("name"), "phone", u.optString("phone", u.optString("mobile_phone")),
				"registertime", u.optString("registertime"), "avatar", u.optString("avatar"), "avatarsmall", u.optString("avatarsmall"),
				"status", u.optString("status", "0"), "points", String.valueOf(u.optInt("pay_points")), "type", u.optString("type", "0"));
	}

	/** The user's level from the points earned so far (rank_points), 1 to 10. */
	static int level(JSONObject u) {
		return Math.min(10, 1 + u.optInt("rank_points") / 100);
	}

	static String formatSeconds(String seconds) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/** login.php: the community profile of the account (by userid or phone) as a user object, "401" when none. */
	private static Object loginPet(Request req) {
		String phone = req.str("phone", "");
		JSONObject user = user(phone);
		if (user == null) {
			user = byName(phone);
		}
		if (user == null || !user.has("pet_password")) {
			return "401";
		}
		if (!user.optString("pet_password").equals(req.str("password", ""))) {
			return "402";
		}
		return petUser(user);
	}

	/** registerNew.php: the community profile for an account: "400" made, "406" it exists already. */
	private static Object registerPet(Request req) {
		String userid = req.str("userid", "");
		if (userid.isEmpty()) {
			return "402";
		}
		JSONObject user = user(userid);
		if (user != null && user.has("pet_password")) {
			return "406";
		}
		if (user == null) {
			user = newUser(req.str("name", userid), "", "");
			Json.put(user, "userid", userid);
		}
		Json.put(user, "pet_password", req.str("password", ""));
		Json.put(user, "name", req.str("name", user.optString("user_name")));
		Json.put(user, "phone", req.str("phone", ""));
		Json.put(user, "registertime", State.now());
		String inviter = req.str("inviter");
		if (inviter != null && !inviter.isEmpty() && state().find("users", "invite_code", inviter) != null) {
			Json.put(user, "inviter", inviter);
		}
		return "400";
	}

	/** reviseName.php: {"status":"400"} with the nickname task's reward, "512" when another user has the name. */
	private static Object reviseName(Request req) {
		JSONObject user = user(req.str("userid"));
		String name = req.str("name", "").trim();
		if (user == null || name.isEmpty()) {
			return Json.of("status", "520");
		}
		for (JSONObject other : state().table("users")) {
			if (other != user && name.equals(other.optString("name"))) {
				return Json.of("status", "512");
			}
		}
		Json.put(user, "name", name);
		return Json.of("status", "400", "taskstatus", PersonalRoutes.award(user, "firstUpdateNick"));
	}

	/** upload_avatar.php: keeps the picture (multipart field "file") and answers the new paths. */
	private static Object uploadAvatar(Request req) {
		JSONObject user = user(req.str("userid"));
		Request.Part file = req.part("file") != null ? req.part("file") : req.file();
		if (user == null || file == null) {
			return Json.of("errorcode", 1, "errormessage", user == null ? "no such user" : "no file");
		}
		int n = state().nextId("avatars");
		String big = "/avatar/" + user.optString("userid") + "_" + n + ".jpg";
		String small = "/avatar/" + user.optString("userid") + "_" + n + "s.jpg";
		state().saveFile(big, "image/jpeg", file.bytes);
		state().saveFile(small, "image/jpeg", file.bytes);
		Json.put(user, "avatar", big);
		Json.put(user, "avatarsmall", small);
		return Json.of("userinfo", Json.of("userid", user.optString("userid"), "avatar", big, "avatarsmall", small),
				"taskstatus", PersonalRoutes.award(user, "firstUpdateAvatar"));
	}
}
