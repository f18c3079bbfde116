/*
 * Part of the stand-in backend server (see StandInServer's header comment): the community area
 * (community.md), api.petservice.example/app/api.php: questions ("community" topics) with their
 * answers and replies, answers marked useful, doctors, hospitals by distance, and the user's pets
 * (model pet), plus the foster pet list.
 * Tables: "topics", "answers", "replies", "pets"; seed: "doctors", "hospitals".
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommunityRoutes {

	private static final String HOST = "api.petservice.example";
	private static final String PATH = "/app/api.php";
	private static final String[] PET_FIELDS = { "pet_name", "pet_sex", "pet_birthday", "pet_weight", "pet_introduction", "pet_avatar" };

	private CommunityRoutes() {
	}

	static void register() {
		StandInServer.api(HOST, PATH, "community", "get_list", CommunityRoutes::topics);
		StandInServer.api(HOST, PATH, "community", "search", CommunityRoutes::topics);
		StandInServer.api(HOST, PATH, "community", "get_info", req -> {
			JSONObject t = state().find("topics", "id", req.str("community_id", ""));
			if (t == null) {
				return Json.petError(1, "no such question");
			}
			Json.put(t, "view_num", t.optInt("view_num") + 1);
			return Json.pet(topic(t));
		});
		StandInServer.api(HOST, PATH, "community", "add_info", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			if (user == null) {
				return Json.petError(1, "no such user");
			}
			if (req.str("title", "").trim().isEmpty()) {
				return Json.petError(2, "no title");
			}
			JSONObject t = state().insert("topics", Json.of("id", String.valueOf(state().nextId("topics")), "user_id", user.optString("userid"),
					"type", req.str("type", "zonghe"), "title", req.str("title"), "info", req.str("info", ""), "pet_id", req.str("pet_id", ""),
					"pic_num", req.integer("pic_num", 0), "pic_url", req.str("pic_url", ""), "time", State.now(), "view_num", 0,
					"is_best", 0, "is_hot", 0, "is_top", 0, "city", user.optString("city"), "province", user.optString("province")));
			return Json.pet(topic(t));
		});
		StandInServer.api(HOST, PATH, "community", "del_community", req -> {
			JSONObject t = state().find("topics", "id", req.str("community_id", ""));
			if (t == null || !t.optString("user_id").equals(req.str("user_id", ""))) {
				return Json.petError(1, "not yours");
			}
			state().table("topics").remove(t);
			for (JSONObject a : state().where("answers", "community_id", t.optString("id"))) {
				state().delete("replies", "answer_id", a.optString("id"));
			}
			state().delete("answers", "community_id", t.optString("id"));
			return Json.pet("");
		});
		StandInServer.api(HOST, PATH, "community", "get_answerlist", req -> {
			List<JSONObject> all = state().where("answers", "community_id", req.str("community_id", ""));
			int size = req.integer("pagesize", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject a : Json.page(all, req.integer("page", 1), size)) {
				rows.put(answer(a));
			}
			return Json.pet(Json.of("list", rows, "total", total(all.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(HOST, PATH, "community", "get_singleAnswer", req -> {
			JSONObject a = state().find("answers", "id", req.str("answer_id", ""));
			JSONArray rows = new JSONArray();
			if (a != null) {
				rows.put(answer(a));
			}
			return Json.pet(Json.of("list", rows, "total", total(rows.length(), 1, 1)));
		});
		StandInServer.api(HOST, PATH, "community", "add_answer", req -> {
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			JSONObject t = state().find("topics", "id", req.str("community_id", ""));
			if (user == null || t == null) {
				return Json.petError(1, user == null ? "no such user" : "no such question");
			}
			if (req.str("info", "").trim().isEmpty()) {
				return Json.petError(2, "empty answer");
			}
			JSONObject a = state().insert("answers", Json.of("id", String.valueOf(state().nextId("answers")), "user_id", user.optString("userid"),
					"community_id", t.optString("id"), "info", req.str("info"), "is_userful", 0, "time", State.now()));
			JSONObject row = answer(a);
			return Json.pet(Json.of("id", row.optString("id"), "user_id", row.optString("user_id"), "name", row.optString("name"),
					"avatarsmall", row.optString("avatarsmall"), "community_id", row.optString("community_id"), "info", row.optString("info"),
					"is_doctor", row.optInt("is_doctor"), "time", row.optString("time")));
		});
		StandInServer.api(HOST, PATH, "community", "del_answer", req -> {
			JSONObject a = state().find("answers", "id", req.str("answer_id", ""));
			JSONObject t = a == null ? null : state().find("topics", "id", a.optString("community_id"));
			String user = req.str("user_id", "");
			// the answer's author or the asker
			if (a == null || !(a.optString("user_id").equals(user) || (t != null && t.optString("user_id").equals(user)))) {
				return Json.petError(1, "not yours");
			}
			state().table("answers").remove(a);
			state().delete("replies", "answer_id", a.optString("id"));
			return Json.pet("");
		});
		StandInServer.api(HOST, PATH, "community", "get_commentlist", req -> {
			List<JSONObject> all = state().where("replies", "answer_id", req.str("answer_id", ""));
			int size = req.integer("pagesize", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject c : Json.page(all, req.integer("page", 1), size)) {
				rows.put(reply(c));
			}
			return Json.pet(Json.of("list", rows, "total", total(all.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(HOST, PATH, "community", "add_comment", req -> {
			JSONObject from = AccountRoutes.user(req.str("from_userid"));
			JSONObject a = state().find("answers", "id", req.str("answer_id", ""));
			if (from == null || a == null) {
				return Json.petError(1, from == null ? "no such user" : "no such answer");
			}
			if (req.str("info", "").trim().isEmpty()) {
				return Json.petError(2, "empty reply");
			}
			JSONObject c = state().insert("replies", Json.of("id", String.valueOf(state().nextId("replies")), "from_userid", from.optString("userid"),
					"to_userid", req.str("to_userid", a.optString("user_id")), "answer_id", a.optString("id"), "info", req.str("info"), "time", State.now()));
			return Json.pet(reply(c));
		});
		StandInServer.api(HOST, PATH, "community", "del_comment", req -> {
			JSONObject c = state().find("replies", "id", req.str("comment_id", ""));
			JSONObject a = c == null ? null : state().find("answers", "id", c.optString("answer_id"));
			String user = req.str("user_id", "");
			// the reply's author or the author of the answer it is under
			if (c == null || !(c.optString("from_userid").equals(user) || (a != null && a.optString("user_id").equals(user)))) {
				return Json.petError(1, "not yours");
			}
			state().table("replies").remove(c);
			return Json.pet("");
		});
		StandInServer.api(HOST, PATH, "community", "set_useful", req -> {
			JSONObject t = state().find("topics", "id", req.str("community_id", ""));
			JSONObject a = state().find("answers", "id", req.str("answer_id", ""));
			if (t == null || a == null || !a.optString("community_id").equals(t.optString("id"))) {
				return Json.petError(1, "no such answer");
			}
			if (!t.optString("user_id").equals(req.str("user_id", ""))) {
				return Json.petError(2, "only the asker marks an answer useful");
			}
			Json.put(a, "is_userful", 1);
			Json.put(a, "useful_time", State.now());
			return Json.pet("");
		});
		StandInServer.api(HOST, PATH, "community", "get_setuseful", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : state().where("answers", "user_id", req.str("user_id", ""))) {
				JSONObject t = state().find("topics", "id", a.optString("community_id"));
				JSONObject user = AccountRoutes.user(a.optString("user_id"));
				if (a.optInt("is_userful") == 1 && t != null) {
					rows.add(0, Json.of("info", a.optString("info"), "avatar", user == null ? "" : user.optString("avatarsmall"), "id", t.optString("id"),
							"community_id", t.optString("id"), "title", t.optString("title"), "user_id", a.optString("user_id"), "answer_id", a.optString("id"),
							"answer_time", a.optString("time"), "type", t.optString("type"), "is_hot", t.optInt("is_hot"), "is_top", String.valueOf(t.optInt("is_top")),
							"pic_num", t.optInt("pic_num"), "pic_url", t.optString("pic_url")));
				}
			}
			int size = req.integer("pagesize", 10);
			return Json.pet(Json.of("list", Json.array(Json.page(rows, req.integer("page", 1), size)), "total", total(rows.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(HOST, PATH, "community", "get_doctors", req -> {
			List<JSONObject> all = state().table("doctors");
			int size = req.integer("pagesize", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject d : Json.page(all, req.integer("page", 1), size)) {
				rows.put(doctor(d));
			}
			return Json.pet(Json.of("list", rows, "total", total(all.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(HOST, PATH, "community", "get_doctor", req -> {
			JSONObject d = doctorById(req.str("doctor_id", ""));
			return d == null ? Json.petError(1, "no such doctor") : Json.pet(Json.of("doctor_data", doctor(d)));
		});
		StandInServer.api(HOST, PATH, "community", "get_doctor_reply", req -> {
			JSONObject d = doctorById(req.str("doctor_id", ""));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : d == null ? new ArrayList<JSONObject>() : state().where("answers", "user_id", d.optString("user_id"))) {
				JSONObject t = state().find("topics", "id", a.optString("community_id"));
				rows.add(0, Json.of("community_id", a.optString("community_id"), "info", a.optString("info"), "time", a.optString("time"),
						"title", t == null ? "" : t.optString("title")));
			}
			int size = req.integer("pagesize", 0);
			return Json.pet(Json.of("list", Json.array(Json.page(rows, req.integer("page", 1), size)), "total", total(rows.size(), req.integer("page", 1), size)));
		});
		StandInServer.api(HOST, PATH, "community", "fetch_hospital", CommunityRoutes::hospitals);
		StandInServer.api(HOST, PATH, "community", "fetch_limit_hospital", CommunityRoutes::hospitals);
		StandInServer.api(HOST, PATH, "pet", "add_pet", req -> {
			JSONObject user = AccountRoutes.user(req.str("family_id"));
			if (user == null) {
				return Json.petError(1, "no such user");
			}
			if (req.str("name", "").trim().isEmpty()) {
				return Json.petError(2, "no name");
			}
			JSONObject p = state().insert("pets", Json.of("pet_id", String.valueOf(state().nextId("pets")), "family_id", user.optString("userid"),
					"name", req.str("name"), "avatar", req.str("avatar", ""), "sex", req.integer("sex", 0), "birthday", req.str("birthday", ""),
					"type", req.str("type", ""), "varieties", req.str("varieties", ""), "weight", req.str("weight", ""),
					"introduction", req.str("introduction", ""), "is_jueyu", 0, "is_quchong", 0, "is_zhengjian", 0));
			return Json.pet(pet(p));
		});
		for (String field : PET_FIELDS) {
			StandInServer.api(HOST, PATH, "pet", "edit_" + field, CommunityRoutes::editPet);
		}
		StandInServer.api(HOST, PATH, "pet", "fetch_pets", req -> {
			JSONArray rows = new JSONArray();
			for (JSONObject p : state().where("pets", "family_id", req.str("family_id", ""))) {
				rows.put(pet(p));
			}
			return Json.pet(rows);
		});
		StandInServer.api(HOST, PATH, "pet", "delete_pet", req -> {
			JSONObject p = state().find("pets", "pet_id", req.str("pet_id", ""));
			if (p == null) {
				return Json.petError(1, "no such pet");
			}
			state().table("pets").remove(p);
			return Json.pet("");
		});
		StandInServer.route(HOST, "/foster_fetch_pet.php", req -> {
			JSONArray rows = new JSONArray();
			for (JSONObject p : state().where("pets", "family_id", req.str("family_id", ""))) {
				rows.put(pet(p));
			}
			return rows;
		});
	}

	static State state() {
		return StandInServer.state();
	}

	private static JSONObject total(int count, int page, int size) {
		return Json.of("count", count, "totalPage", Json.pages(count, size), "page", Math.max(1, page));
	}

	/** A question as parseTopic reads it; the pet keys come always, so that "info" is read. */
	private static JSONObject topic(JSONObject t) {
		JSONObject user = AccountRoutes.user(t.optString("user_id"));
		JSONObject p = state().find("pets", "pet_id", t.optString("pet_id"));
		return Json.of("id", t.optString("id"), "user_id", t.optString("user_id"), "name", user == null ? "" : user.optString("name"),
				"avatarsmall", user == null ? "" : user.optString("avatarsmall"), "title", t.optString("title"), "type", t.optString("type"),
				"view_num", t.optInt("view_num"), "answer_num", state().where("answers", "community_id", t.optString("id")).size(),
				"is_best", t.optInt("is_best"), "is_hot", t.optInt("is_hot"), "is_top", t.optInt("is_top"), "time", t.optString("time"),
				"city", t.optString("city"), "province", t.optString("province"), "info", t.optString("info"), "pet_id", t.optString("pet_id"),
				"pet_name", p == null ? "" : p.optString("name"), "pet_avatar", p == null ? "" : p.optString("avatar"),
				"pet_birthday", p == null ? "" : p.optString("birthday"), "pet_varieties", p == null ? "" : p.optString("varieties"),
				"pic_num", t.optInt("pic_num"), "pic_url", t.optString("pic_url"), "pet_sex", p == null ? 0 : p.optInt("sex"),
				"pet_type", p == null ? "" : p.optString("type"), "pet_weight", p == null ? "" : p.optString("weight"));
	}

	/** get_list / search: newest first, by type, by the asker, by a keyword; "answer_num" sorts by answers. */
	private static Object topics(Request req) {
		String word = req.str("keyword", "");
		String type = req.str("type", "");
		String user = req.str("user_id", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : state().table("topics")) {
			if ((!type.isEmpty() && !"classification".equals(type) && !type.equals(t.optString("type")))
					|| (!user.isEmpty() && !user.equals(t.optString("user_id")))
					|| (!word.isEmpty() && !(t.optString("title") + t.optString("info")).contains(word))) {
				continue;
			}
			rows.add(0, topic(t));
		}
		if ("answer_num".equals(req.str("sort"))) {
			rows.sort((a, b) -> b.optInt("answer_num") - a.optInt("answer_num"));
		}
		int size = req.integer("pagesize", 10);
		int page = req.integer("page", 1);
		return Json.pet(Json.of("total", total(rows.size(), page, size), "list", Json.array(Json.page(rows, page, size))));
	}

	/** The app names a doctor by the doctor's account id or chat id (huanxin_id). */
	private static JSONObject doctorById(String id) {
		JSONObject d = doctorOf(id);
		return d != null ? d : state().find("doctors", "huanxin_id", id);
	}

	private static JSONObject doctorOf(String userId) {
		return state().find("doctors", "user_id", userId);
	}

	private static JSONObject answer(JSONObject a) {
		JSONObject user = AccountRoutes.user(a.optString("user_id"));
		JSONArray replies = new JSONArray();
		for (JSONObject c : state().where("replies", "answer_id", a.optString("id"))) {
			replies.put(reply(c));
		}
		return Json.of("id", a.optString("id"), "user_id", a.optString("user_id"), "name", user == null ? "" : user.optString("name"),
				"avatarsmall", user == null ? "" : user.optString("avatarsmall"), "community_id", a.optString("community_id"), "info", a.optString("info"),
				"is_userful", a.optInt("is_userful"), "is_doctor", doctorOf(a.optString("user_id")) == null ? 0 : 1, "comment_num", replies.length(),
				"city", user == null ? "" : user.optString("city"), "province", user == null ? "" : user.optString("province"), "time", a.optString("time"),
				"comment_list", replies);
	}

	private static JSONObject reply(JSONObject c) {
		JSONObject from = AccountRoutes.user(c.optString("from_userid"));
		JSONObject to = AccountRoutes.user(c.optString("to_userid"));
		return Json.of("id", c.optString("id"), "from_userid", c.optString("from_userid"), "from_name", from == null ? "" : from.optString("name"),
				"from_avatar", from == null ? "" : from.optString("avatarsmall"), "to_userid", c.optString("to_userid"),
				"to_name", to == null ? "" : to.optString("name"), "to_avatar", to == null ? "" : to.optString("avatarsmall"),
				"answer_id", c.optString("answer_id"), "info", c.optString("info"), "time", c.optString("time"));
	}

	private static JSONObject doctor(JSONObject d) {
		JSONObject row = Json.copy(d);
		int answers = 0;
		int useful = 0;
		for (JSONObject a : state().where("answers", "user_id", d.optString("user_id"))) {
			answers++;
			useful += a.optInt("is_userful");
		}
		Json.put(row, "answer_num", answers);
		Json.put(row, "answer_admire", useful);
		return row;
	}

	/** Hospitals nearest first from (latitude, longitude); fetch_limit_hospital keeps those within "limit" km and matching "keywords". */
	private static Object hospitals(Request req) {
		double lat = req.number("latitude", 0);
		double lng = req.number("longitude", 0);
		double limit = req.number("limit", -1);
		String words = req.str("keywords", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject h : state().table("hospitals")) {
			double km = DiscoveryRoutes.km(lat, lng, h.optDouble("latitude"), h.optDouble("longitude"));
			if ((limit > 0 && km > limit) || (!words.isEmpty() && !(h.optString("name") + h.optString("address")).contains(words))) {
				continue;
			}
			JSONObject row = Json.copy(h);
			Json.put(row, "distance", Math.round(km * 100) / 100.0);
			rows.add(row);
		}
		rows.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		int size = req.integer("pagesize", 10);
		int page = req.integer("page", 1);
		return Json.pet(Json.of("total", total(rows.size(), page, size), "list", Json.array(Json.page(rows, page, size))));
	}

	/** A pet as the pet lists read it, with its owner. */
	static JSONObject pet(JSONObject p) {
		JSONObject row = Json.copy(p);
		JSONObject owner = AccountRoutes.user(p.optString("family_id"));
		Json.put(row, "user_name", owner == null ? "" : owner.optString("name"));
		Json.put(row, "user_avatar", owner == null ? "" : owner.optString("avatarsmall"));
		return row;
	}

	/** edit_pet_*: one field; the answer holds the new value under the key that was sent. */
	private static Object editPet(Request req) {
		JSONObject p = state().find("pets", "pet_id", req.str("pet_id", ""));
		if (p == null) {
			return Json.petError(1, "no such pet");
		}
		for (String field : PET_FIELDS) {
			if (req.data().has(field)) {
				String column = field.equals("pet_name") ? "name" : field.substring(4);
				Json.put(p, column, "sex".equals(column) ? (Object) req.integer(field, 0) : req.str(field));
				return Json.pet(Json.of(field, req.str(field)));
			}
		}
		return Json.petError(2, "nothing to change");
	}
}
