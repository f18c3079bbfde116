/*
 * Part of the stand-in backend server (see StandInServer's header comment): the service area
 * (service.md): adopt / lost / match notices for pets (model pet on /pethouse/app/api.php), the
 * article library (article.store.example, action without model) with collections, and the free
 * consults with a vet (/petapp/*.php; answers go through URLDecoder in the app, see Json.urlSafe):
 * TreatmentManager's calls, and DataManager's doctor team (doctorInfo.php), all consults
 * (treatmentAll.php) and the answered ones with their doctor's category (treatmentArticles.php).
 * Tables: "notices" {kind adopt|lose|match}, "articles" and "article_levels" (seed),
 * "article_collects", "consults"; seed "doctors" take the consults.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceRoutes {

	private static final String PET_API = DiscoveryRoutes.PET_API;
	private static final String API_PATH = "/pethouse/app/api.php";
	private static final String ARTICLE = "article.store.example";
	private static final String ARTICLE_PATH = "/article.php";
	private static final String CONSULT = "api.petservice.example";
	private static final String[] KINDS = { "adopt", "lose", "match" };

	private ServiceRoutes() {
	}

	static void register() {
		for (String kind : KINDS) {
			StandInServer.api(PET_API, API_PATH, "pet", "fetch_pet_" + kind, req -> notices(req, kind));
			StandInServer.api(PET_API, API_PATH, "pet", "send_pet_" + kind, req -> sendNotice(req, kind));
			StandInServer.api(PET_API, API_PATH, "pet", "delete_pet_" + kind, req -> {
				JSONObject n = state().find("notices", "pet_" + kind + "_id", req.str("pet_" + kind + "_id", ""));
				if (n == null) {
					return Json.petError(1, "no such notice");
				}
				state().table("notices").remove(n);
				return Json.of("errorcode", "0");
			});
		}
		StandInServer.api(PET_API, API_PATH, "pet", "get_relation_by_petservice", req -> {
			boolean follows = false;
			for (JSONObject f : state().where("follows", "userid", req.str("fromid", ""))) {
				follows |= f.optString("concernid").equals(req.str("toid", ""));
			}
			return Json.of("errorcode", "0", "content", Json.of("is_concern", follows ? 1 : 0));
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "list", req -> {
			String level = req.str("flevel", "all");
			boolean recommended = req.integer("is_recommend", 0) == 1;
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : state().table("articles")) {
				if (("all".equals(level) || level.equals(a.optString("flevel"))) && (!recommended || a.optInt("is_recommend") == 1)) {
					rows.add(a);
				}
			}
			return articleList(rows, req, null);
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "search", req -> {
			String word = req.str("keyword", "");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : state().table("articles")) {
				if (!word.isEmpty() && (a.optString("ftitle") + a.optString("info")).contains(word)) {
					rows.add(a);
				}
			}
			return articleList(rows, req, null);
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "detail", req -> {
			JSONObject a = state().find("articles", "id", req.str("articleid", ""));
			if (a == null) {
				return Json.of("errorcode", 1, "errormessage", "no such article");
			}
			Json.put(a, "fclick", String.valueOf(a.optInt("fclick") + 1));
			return Json.of("errorcode", 0, "article", article(a, req.str("user_id", "")));
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "level", req -> {
			JSONArray levels = new JSONArray();
			for (JSONObject l : state().table("article_levels")) {
				JSONObject row = Json.copy(l);
				JSONArray titles = new JSONArray();
				for (JSONObject a : state().where("articles", "flevel", l.optString("flevel"))) {
					titles.put(Json.of("id", a.optString("id"), "ftitle", a.optString("ftitle")));
				}
				Json.put(row, "artices", titles);
				levels.put(row);
			}
			return Json.of("errorcode", "0", "levellist", levels);
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "collectlist", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : state().where("article_collects", "user_id", req.str("user_id", ""))) {
				JSONObject a = state().find("articles", "id", c.optString("articleid"));
				if (a != null) {
					rows.add(0, a);
				}
			}
			return articleList(rows, req, req.str("user_id", ""));
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "collect", req -> {
			String user = req.str("user_id", "");
			JSONObject a = state().find("articles", "id", req.str("articleid", ""));
			if (AccountRoutes.user(user) == null || a == null) {
				return Json.of("errorcode", 1, "errormessage", a == null ? "文章不存在" : "用户不存在");
			}
			if (collect(user, a.optString("id")) != null) {
				return Json.of("errorcode", 2, "errormessage", "已经收藏过了");
			}
			int id = state().nextId("article_collects");
			state().insert("article_collects", Json.of("collect_id", id, "user_id", user, "articleid", a.optString("id"), "flevel", req.str("flevel", "")));
			return Json.of("errorcode", 0, "errormessage", "收藏成功", "collect_id", id);
		});
		StandInServer.api(ARTICLE, ARTICLE_PATH, null, "cancelcollect", req -> {
			JSONObject c = state().find("article_collects", "collect_id", req.str("collect_id", ""));
			if (c == null || !c.optString("user_id").equals(req.str("user_id", ""))) {
				return Json.of("errorcode", 1, "errormessage", "收藏不存在");
			}
			state().table("article_collects").remove(c);
			return Json.of("errorcode", 0, "errormessage", "取消收藏成功");
		});
		StandInServer.route(CONSULT, "/petapp/treatmentSend.php", ServiceRoutes::sendConsult);
		StandInServer.route(CONSULT, "/petapp/getTreatmentingNew.php", req -> {
			JSONObject open = null;
			for (JSONObject c : state().where("consults", "userid", req.str("userid", ""))) {
				open = c.optInt("status") < 2 ? c : open;
			}
			JSONObject row = open == null ? Json.of("questionid", "", "status", 0, "huanxin_id", "", "doctor_name", "", "doctor_avatar", "")
					: Json.of("questionid", open.optString("questionid"), "status", open.optInt("status"), "huanxin_id", open.optString("huanxin_id"),
							"doctor_name", open.optString("doctor_name"), "doctor_avatar", open.optString("doctor_avatar"));
			return Json.urlSafe(new JSONArray().put(row));
		});
		StandInServer.route(CONSULT, "/petapp/treatmentList.php", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : state().where("consults", "userid", req.str("userid", ""))) {
				rows.add(0, c);
			}
			return Json.urlSafe(Json.array(Json.slice(rows, req.integer("index", 0), req.integer("size", 15))));
		});
		StandInServer.route(CONSULT, "/petapp/answerTreatment.php", req -> {
			JSONObject c = state().find("consults", "questionid", req.str("questionid", ""));
			int status = req.integer("status", -1);
			if (c == null || status < 0 || status > 2) {
				return "401";
			}
			Json.put(c, "status", status);
			if (!req.str("answer", "").isEmpty()) {
				Json.put(c, "answer", (c.optString("answer").isEmpty() ? "" : c.optString("answer") + "\n") + req.str("answer"));
				Json.put(c, "answertime", State.now());
			}
			return "400";
		});
		StandInServer.route(CONSULT, "/petapp/doctorInfo.php", req -> {
			JSONArray doctors = new JSONArray();
			for (JSONObject d : state().table("doctors")) {
				doctors.put(Json.of("doctor_id", d.optInt("id"), "huanxin_id", d.optString("huanxin_id"), "doctor_name", d.optString("doctor_name"),
						"doctor_detail", d.optString("doctor_detail"), "doctor_type", d.optInt("doctor_type"), "doctor_pic", d.optString("doctor_pic"),
						"doctor_describe", d.optString("doctor_describe"), "doctor_avatar", d.optString("doctor_avatar"),
						"doctor_typename", d.optString("doctor_typename")));
			}
			return Json.urlSafe(Json.of("doctor_info", doctors));
		});
		StandInServer.route(CONSULT, "/petapp/treatmentAll.php", req -> {
			List<JSONObject> rows = new ArrayList<>(state().table("consults"));
			Collections.reverse(rows);
			return Json.urlSafe(Json.array(Json.slice(rows, req.integer("index", 0), req.integer("size", 15))));
		});
		StandInServer.route(CONSULT, "/petapp/treatmentArticles.php", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : state().table("consults")) {
				JSONObject doctor = state().find("doctors", "id", c.optString("doctor"));
				if (!c.optString("answer").isEmpty() && doctor != null) {
					JSONObject row = Json.copy(c);
					Json.put(row, "category", doctor.optString("doctor_typename"));
					rows.add(0, row);
				}
			}
			return Json.urlSafe(Json.array(Json.slice(rows, req.integer("index", 0), req.integer("size", 40))));
		});
		StandInServer.route(CONSULT, "/petapp/deleteTreatment.php", req -> {
			JSONObject c = state().find("consults", "questionid", req.str("questionid", ""));
			if (c == null || !c.optString("userid").equals(req.str("userid", ""))) {
				return "401";
			}
			state().table("consults").remove(c);
			return "400";
		});
	}

	static State state() {
		return StandInServer.state();
	}

	/** The pet a notice names: by id, else by name among the poster's pets. */
	private static JSONObject petOf(String petid, String owner) {
		JSONObject p = state().find("pets", "pet_id", petid);
		if (p == null) {
			for (JSONObject mine : state().where("pets", "family_id", owner)) {
				p = mine.optString("name").equals(petid) ? mine : p;
			}
		}
		return p;
	}

	private static Object sendNotice(Request req, String kind) {
		JSONObject user = AccountRoutes.user(req.str("userid"));
		if (user == null) {
			return Json.petError(1, "no such user");
		}
		String detail = req.str(kind + "_detail", "");
		if (detail.trim().isEmpty()) {
			return Json.petError(2, "no text");
		}
		JSONObject n = Json.of("kind", kind, "pet_" + kind + "_id", String.valueOf(state().nextId("notices")), "userid", user.optString("userid"),
				"petid", req.str("petid", ""), "picurl", req.str("picurl", ""), "picnum", req.integer("picnum", 0), kind + "_detail", detail,
				"readnum", 0, "time", State.now(), "province", req.str("province", user.optString("province")), "city", req.str("city", user.optString("city")));
		if ("lose".equals(kind)) {
			Json.put(n, "lose_address", req.str("lose_address", ""));
			Json.put(n, "lose_time", req.str("lose_time", ""));
		}
		double lat = req.number("latitude", Double.NaN);
		double lng = req.number("longitude", Double.NaN);
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			Json.put(n, "latitude", lat);
			Json.put(n, "longitude", lng);
		}
		state().insert("notices", n);
		return Json.of("errorcode", "0", "content", notice(n, Double.NaN, Double.NaN));
	}

	/** A notice as PetParser reads it: the poster, the pet, the text, pictures and the distance. */
	private static JSONObject notice(JSONObject n, double lat, double lng) {
		String kind = n.optString("kind");
		JSONObject user = AccountRoutes.user(n.optString("userid"));
		JSONObject pet = petOf(n.optString("petid"), n.optString("userid"));
		double km = Double.isNaN(lat) || !n.has("latitude") ? 0 : DiscoveryRoutes.km(lat, lng, n.optDouble("latitude"), n.optDouble("longitude"));
		JSONObject row = Json.of("pet_" + kind + "_id", n.optString("pet_" + kind + "_id"), "userid", n.optString("userid"),
				"name", user == null ? "" : user.optString("name"), "avatarsmall", user == null ? "" : user.optString("avatarsmall"),
				"distance", String.format(Locale.US, "%.2f", km), "rank_level", user == null ? 1 : AccountRoutes.level(user),
				"petid", pet == null ? n.optString("petid") : pet.optString("pet_id"), "pet_avatar", pet == null ? "" : pet.optString("avatar"),
				"pet_name", pet == null ? n.optString("petid") : pet.optString("name"), "varieties", pet == null ? "" : pet.optString("varieties"),
				"sex", pet == null ? 0 : pet.optInt("sex"), "birthday", pet == null ? "" : pet.optString("birthday"),
				"picurl", n.optString("picurl"), "picnum", n.optInt("picnum"), "readnum", n.optInt("readnum"), "time", n.optString("time"));
		if ("lose".equals(kind)) {
			for (String key : new String[] { "lose_address", "lose_time", "lose_detail" }) {
				Json.put(row, key, n.optString(key));
			}
		} else {
			Json.put(row, kind + "_detail", n.optString(kind + "_detail"));
			Json.put(row, "province", n.optString("province"));
			Json.put(row, "city", n.optString("city"));
		}
		return row;
	}

	/**
	 * The notices of a kind, newest first or nearest first (key_order "distance"), filtered by
	 * key_type / key_varieties (the pet's type and breed, when given) and key_sex (-1 or none: any).
	 */
	private static Object notices(Request req, String kind) {
		double lat = req.number("latitude", Double.NaN);
		double lng = req.number("longitude", Double.NaN);
		String type = req.str("key_type", "");
		String varieties = req.str("key_varieties", "");
		int sex = req.integer("key_sex", -1);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : state().where("notices", "kind", kind)) {
			JSONObject pet = petOf(n.optString("petid"), n.optString("userid"));
			if ((!type.isEmpty() && (pet == null || !type.equals(pet.optString("type"))))
					|| (!varieties.isEmpty() && (pet == null || !varieties.equals(pet.optString("varieties"))))
					|| (sex >= 0 && (pet == null || pet.optInt("sex") != sex))) {
				continue;
			}
			rows.add(0, notice(n, lat, lng));
		}
		if ("distance".equals(req.str("key_order"))) {
			rows.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		}
		return Json.of("errorcode", "0", "content", Json.array(Json.page(rows, req.integer("page", 1), req.integer("pagesize", 10))));
	}

	private static JSONObject collect(String user, String articleId) {
		for (JSONObject c : state().where("article_collects", "user_id", user)) {
			if (c.optString("articleid").equals(articleId)) {
				return c;
			}
		}
		return null;
	}

	/** An article with the reader's collect_id (-1: not collected). */
	private static JSONObject article(JSONObject a, String user) {
		JSONObject row = Json.copy(a);
		JSONObject c = user == null ? null : collect(user, a.optString("id"));
		Json.put(row, "collect_id", c == null ? -1 : c.optInt("collect_id"));
		return row;
	}

	private static JSONObject articleList(List<JSONObject> rows, Request req, String user) {
		int size = req.integer("pagesize", 10);
		JSONArray list = new JSONArray();
		for (JSONObject a : Json.page(rows, req.integer("page", 1), size)) {
			JSONObject row = article(a, user == null ? req.str("user_id") : user);
			row.remove("info");
			list.put(row);
		}
		return Json.of("errorcode", "0", "articlelist", list, "total", Json.of("totalPage", Json.pages(rows.size(), size)));
	}

	/** treatmentSend.php: a consult for the doctor asked for (or the first one), with its picture name and the first-consult reward. */
	private static Object sendConsult(Request req) {
		JSONObject user = AccountRoutes.user(req.str("userid"));
		if (user == null) {
			return "401";
		}
		if (req.str("question", "").trim().isEmpty()) {
			return "402";
		}
		JSONObject doctor = state().find("doctors", "id", req.str("doctor", ""));
		if (doctor == null) {
			doctor = state().find("doctors", "huanxin_id", req.str("doctor", ""));
		}
		if (doctor == null && !state().table("doctors").isEmpty()) {
			doctor = state().table("doctors").get(0);
		}
		String id = String.valueOf(state().nextId("consults"));
		JSONObject c = Json.of("questionid", id, "userid", user.optString("userid"), "doctor", doctor == null ? "" : doctor.optString("id"),
				"vaccin", req.integer("vaccin", 0), "sex", req.integer("sex", 0), "old", req.str("old", ""), "weight", req.str("weight", ""),
				"type", req.str("type", ""), "past", req.str("past", ""), "question", req.str("question"), "picurl", "consult" + id,
				"picnum", req.integer("picnum", 0), "status", 0, "answer", "", "time", State.now(), "answertime", "",
				"huanxin_id", doctor == null ? "" : doctor.optString("huanxin_id"), "doctor_name", doctor == null ? "" : doctor.optString("doctor_name"),
				"doctor_avatar", doctor == null ? "" : doctor.optString("doctor_avatar"));
		state().insert("consults", c);
		return Json.urlSafe(Json.of("treatment", c, "taskstatus", PersonalRoutes.award(user, "firstInquiry")));
	}
}
