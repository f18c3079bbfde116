/*
 * Part of the stand-in backend server (see StandInServer's header comment): the discovery area
 * (discovery.md, api.md): posts ("blogs") with pictures or video, their comments and likes,
 * activities, the user's footprint and background, and the rankings, which are computed from the
 * likes (daily star) and the points earned (daren); and the map site's page of a place (text and
 * pictures of a seeded hospital, by its uid), which the hospital search reads.
 * Tables: "blogs", "blog_comments", "blog_likes", "activities" (seed), "activity_visits".
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class DiscoveryRoutes {

	static final String PET_API = "api.service.example,api.petservice.example";
	private static final String API_PATH = "/pethouse/app/api.php";
	private static final String RANK = "api.petservice.example:19980,api.service.example:19980";

	private DiscoveryRoutes() {
	}

	static void register() {
		StandInServer.api(PET_API, API_PATH, "blog", "fetch_blog", DiscoveryRoutes::fetchBlogs);
		StandInServer.api(PET_API, API_PATH, "blog", "send_blog", DiscoveryRoutes::sendBlog);
		StandInServer.api(PET_API, API_PATH, "blog", "delete_blog", req -> {
			JSONObject blog = state().find("blogs", "blogid", req.str("blogid", ""));
			if (blog == null) {
				return Json.petError(1, "no such blog");
			}
			state().table("blogs").remove(blog);
			state().delete("blog_comments", "blogid", blog.optString("blogid"));
			state().delete("blog_likes", "blogid", blog.optString("blogid"));
			return Json.pet("");
		});
		StandInServer.api(PET_API, API_PATH, "blog", "fetch_comment", req -> {
			List<JSONObject> all = state().where("blog_comments", "blogid", req.str("blogid", ""));
			int size = req.integer("pagesize", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject c : Json.page(all, req.integer("page", 1), size)) {
				rows.put(comment(c));
			}
			return Json.of("errorcode", "0", "content", rows, "count", all.size(), "totalPage", Json.pages(all.size(), size));
		});
		StandInServer.api(PET_API, API_PATH, "blog", "send_comment", DiscoveryRoutes::sendComment);
		StandInServer.api(PET_API, API_PATH, "blog", "delete_comment", req -> {
			JSONObject c = state().find("blog_comments", "id", req.str("id", ""));
			if (c == null || !c.optString("blogid").equals(req.str("blogid", ""))) {
				return Json.petError(1, "no such comment");
			}
			JSONObject blog = state().find("blogs", "blogid", c.optString("blogid"));
			String by = req.str("userid", "");
			if (!by.equals(c.optString("fromid")) && (blog == null || !by.equals(blog.optString("userid")))) {
				return Json.petError(2, "not yours");
			}
			state().table("blog_comments").remove(c);
			return Json.pet("");
		});
		StandInServer.api(PET_API, API_PATH, "blog", "fetch_praise", req -> {
			List<JSONObject> all = state().where("blog_likes", "blogid", req.str("blogid", ""));
			JSONArray rows = new JSONArray();
			for (JSONObject like : Json.page(all, req.integer("page", 1), req.integer("pagesize", 15))) {
				rows.put(like(like));
			}
			return Json.of("errorcode", "0", "content", rows, "count", all.size());
		});
		StandInServer.api(PET_API, API_PATH, "blog", "send_praise", DiscoveryRoutes::sendPraise);
		StandInServer.api(PET_API, API_PATH, "activity", "fetch_activitys", req -> {
			String type = req.str("activity_type", "");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : state().table("activities")) {
				if (type.isEmpty() || type.equals(a.optString("activity_type", "activity")) || type.equals(a.optString("type"))
						|| type.equals(a.optString("kind"))) {
					rows.add(activity(a, req.str("userid", "")));
				}
			}
			return Json.pet(Json.of("list", Json.array(Json.page(rows, req.integer("page", 1), req.integer("pagesize", 15)))));
		});
		StandInServer.api(PET_API, API_PATH, "activity", "activity_browse", req -> {
			JSONObject a = state().find("activities", "activity_id", req.str("activity_id", ""));
			if (a == null) {
				return Json.petError(1, "no such activity");
			}
			Json.put(a, "browse_num", a.optInt("browse_num") + 1);
			return Json.pet(Json.of("browse_num", a.optInt("browse_num"), "commentnum", state().where("blog_comments", "blogid", a.optString("activity_id")).size(),
					"person_num", people(a).size()));
		});
		StandInServer.api(PET_API, API_PATH, "activity", "fetch_blog_by_label", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : state().where("blogs", "label", req.str("label", ""))) {
				rows.add(0, blog(b, req.str("userid", ""), null));
			}
			if ("praise".equals(req.str("sort")) || "hot".equals(req.str("sort"))) {
				rows.sort((x, y) -> y.optInt("praisenum") - x.optInt("praisenum"));
			}
			return Json.pet(Json.array(Json.page(rows, req.integer("page", 1), req.integer("pagesize", 15))));
		});
		StandInServer.route("api.service.example", "/pethouse/fetchActivityOne.php", req -> {
			JSONObject a = state().find("activities", "activity_id", req.str("activity_id", ""));
			return a == null ? Json.petError(1, "no such activity") : activity(a, req.str("userid", ""));
		});
		StandInServer.route("api.service.example", "/pethouse/20160226_v3/fetch_user_footprint.php", req -> {
			String id = req.str("userid", "");
			int liked = 0;
			int elite = 0;
			for (JSONObject b : state().where("blogs", "userid", id)) {
				liked += state().where("blog_likes", "blogid", b.optString("blogid")).size();
				elite += b.optInt("top") > 0 ? 1 : 0;
			}
			int stars = 0;
			for (String day : blogDays()) {
				List<JSONObject> ranked = dailyRank(day);
				stars += !ranked.isEmpty() && ranked.get(0).optString("userid").equals(id) ? 1 : 0;
			}
			return Json.of("code", 0, "data", Json.of("likednum", String.valueOf(liked), "blognum", String.valueOf(state().where("blogs", "userid", id).size()),
					"elitenum", String.valueOf(elite), "dailystarnum", String.valueOf(stars)));
		});
		StandInServer.route("api.service.example", "/pethouse/20160226_v3/update_user_background.php", req -> {
			JSONObject user = AccountRoutes.user(req.str("userid"));
			if (user == null) {
				return "401";
			}
			Json.put(user, "background", req.str("background", ""));
			return "400";
		});
		// The map site's page of a place (hospitals near me, 8211): its text and pictures.
		StandInServer.route("map.baidu.com", "/detail", req -> {
			for (JSONObject h : state().table("hospitals")) {
				if (SdkRoutes.uid(h).equals(req.query("uid"))) {
					JSONArray pictures = new JSONArray().put(Json.of("imgUrl", h.optString("hospital_pic")));
					return Json.of("content", Json.of("ext", Json.of("rich_info", Json.of("description", h.optString("introduction")),
							"image", Json.of("all", pictures))));
				}
			}
			return Reply.status(404, "no such place");
		});
		StandInServer.route(RANK, "/pethouse/rank/praise_rank_daily.php", DiscoveryRoutes::dailyStar);
		StandInServer.route(RANK, "/pethouse/rank/praise_rank_history.php", DiscoveryRoutes::dailyStarHistory);
		StandInServer.route(RANK, "/pethouse/rank/daren_rank_daily.php", DiscoveryRoutes::daren);
	}

	static State state() {
		return StandInServer.state();
	}

	/** Kilometres between two points. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String day(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * A post as the app reads it (parseBlogObject), seen by the viewer (isPraise: the viewer's like
	 * id, "-1" for none), with the distance from (lat, lng) when given; a row of a day's ranking
	 * (dailyRank) counts the likes of that day.
	 */
	static JSONObject blog(JSONObject b, String viewer, double[] from) {
		JSONObject owner = AccountRoutes.user(b.optString("userid"));
		JSONObject pet = state().find("pets", "pet_id", b.optString("petid"));
		String likeId = "-1";
		List<JSONObject> likes = state().where("blog_likes", "blogid", b.optString("blogid"));
		for (JSONObject l : likes) {
			likeId = l.optString("fromid").equals(viewer) ? l.optString("id") : likeId;
		}
		JSONObject row = Json.of("blogid", b.optString("blogid"), "userid", b.optString("userid"), "name", owner == null ? "" : owner.optString("name"),
				"avatarsmall", owner == null ? "" : owner.optString("avatarsmall"), "content", b.optString("content"), "picurl", b.optString("picurl"),
				"picnum", b.optInt("picnum"), "time", b.optString("time"), "praisenum", b.has("day_likes") ? b.optInt("day_likes") : likes.size(),
				"commentnum", state().where("blog_comments", "blogid", b.optString("blogid")).size(), "type", b.optString("type"),
				"update_time", b.optString("update_time", b.optString("time")), "isPraise", likeId, "province", b.optString("province"),
				"city", b.optString("city"), "varieties", pet == null ? "" : pet.optString("varieties"),
				"rank_points", owner == null ? 0 : owner.optInt("rank_points"), "rank_level", owner == null ? 1 : AccountRoutes.level(owner), "top", b.optInt("top"));
		if (from != null && b.has("latitude")) {
			Json.put(row, "distance", String.format(Locale.US, "%.2f", km(from[0], from[1], b.optDouble("latitude"), b.optDouble("longitude"))));
		}
		return row;
	}

	/**
	 * Feeds by type: "0" everything newest first (with distances), "2" the best (marked top, then
	 * the most liked), "1" the posts of the users userid follows and userid's own, "3" the posts of toid.
	 */
	private static Object fetchBlogs(Request req) {
		String type = req.str("type", "0");
		String viewer = req.str("userid", "");
		List<JSONObject> found = new ArrayList<>();
		List<String> followed = new ArrayList<>();
		for (JSONObject f : state().where("follows", "userid", viewer)) {
			followed.add(f.optString("concernid"));
		}
		for (JSONObject b : state().table("blogs")) {
			String owner = b.optString("userid");
			if (("3".equals(type) && !owner.equals(req.str("toid", "")))
					|| ("1".equals(type) && !followed.contains(owner) && !owner.equals(viewer))) {
				continue;
			}
			found.add(0, b);
		}
		if ("2".equals(type)) {
			found.sort((x, y) -> x.optInt("top") != y.optInt("top") ? y.optInt("top") - x.optInt("top")
					: state().where("blog_likes", "blogid", y.optString("blogid")).size() - state().where("blog_likes", "blogid", x.optString("blogid")).size());
		}
		double lat = req.number("latitude", Double.NaN);
		double lng = req.number("longitude", Double.NaN);
		double[] from = Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[] { lat, lng };
		// the post sent carries no position: the server keeps the one the near feed was asked from
		// (Best and Following send 0,0, which is no position)
		JSONObject me = AccountRoutes.user(viewer);
		if ("0".equals(type) && from != null && (lat != 0 || lng != 0) && me != null) {
			Json.put(Json.put(me, "latitude", lat), "longitude", lng);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject b : Json.page(found, req.integer("page", 1), req.integer("pagesize", 15))) {
			rows.put(blog(b, viewer, from));
		}
		return Json.of("errorcode", "0", "content", rows);
	}

	private static Object sendBlog(Request req) {
		JSONObject user = AccountRoutes.user(req.str("userid"));
		if (user == null) {
			return Json.petError(1, "no such user");
		}
		if (req.str("content", "").trim().isEmpty() && req.integer("picnum", 0) == 0) {
			return Json.petError(2, "empty post");
		}
		String now = State.now();
		JSONObject b = state().insert("blogs", Json.of("blogid", String.valueOf(state().nextId("blogs")), "userid", user.optString("userid"),
				"petid", req.str("petid", ""), "content", req.str("content", ""), "picnum", req.integer("picnum", 0), "picurl", req.str("picurl", ""),
				"type", req.str("type", "pic"), "time", now, "update_time", now, "top", 0, "label", req.str("label", ""),
				"province", user.optString("province"), "city", user.optString("city")));
		double[] at = null;
		if (user.has("latitude")) {
			at = new double[] { user.optDouble("latitude"), user.optDouble("longitude") };
			Json.put(b, "latitude", at[0]);
			Json.put(b, "longitude", at[1]);
		}
		// the app puts the answer on top of the near feed, so it comes with its distance from the sender
		return Json.of("errorcode", 0, "content", blog(b, user.optString("userid"), at), "taskstatus", PersonalRoutes.award(user, "firstSendPetcircle"));
	}

	static JSONObject comment(JSONObject c) {
		JSONObject from = AccountRoutes.user(c.optString("fromid"));
		JSONObject to = AccountRoutes.user(c.optString("toid"));
		return Json.of("id", c.optString("id"), "fromid", c.optString("fromid"), "toid", c.optString("toid"), "content", c.optString("content"),
				"time", c.optString("time"), "fromname", from == null ? "" : from.optString("name"), "fromavatar", from == null ? "" : from.optString("avatarsmall"),
				"toname", to == null ? "" : to.optString("name"), "toavatar", to == null ? "" : to.optString("avatarsmall"), "is_reply", c.optInt("is_reply"));
	}

	private static JSONObject like(JSONObject l) {
		JSONObject from = AccountRoutes.user(l.optString("fromid"));
		return Json.of("id", l.optString("id"), "blogid", l.optString("blogid"), "fromid", l.optString("fromid"),
				"fromname", from == null ? "" : from.optString("name"), "fromavatar", from == null ? "" : from.optString("avatarsmall"), "time", l.optString("time"));
	}

	/** A comment on a post, or on an activity (blogid = activity id, toid "official_0"). */
	private static Object sendComment(Request req) {
		JSONObject from = AccountRoutes.user(req.str("fromid"));
		String blogid = req.str("blogid", "");
		if (from == null) {
			return Json.petError(1, "no such user");
		}
		if (state().find("blogs", "blogid", blogid) == null && state().find("activities", "activity_id", blogid) == null) {
			return Json.petError(2, "no such post");
		}
		if (req.str("content", "").trim().isEmpty()) {
			return Json.petError(3, "empty comment");
		}
		JSONObject c = state().insert("blog_comments", Json.of("id", String.valueOf(state().nextId("blog_comments")), "blogid", blogid,
				"fromid", from.optString("userid"), "toid", req.str("toid", ""), "content", req.str("content"), "time", State.now(),
				"is_reply", req.integer("is_reply", 0)));
		JSONObject blog = state().find("blogs", "blogid", blogid);
		if (blog != null) {
			Json.put(blog, "update_time", c.optString("time"));
			if (!blog.optString("userid").equals(from.optString("userid"))) {
				ShellRoutes.notify(blog.optString("userid"), 1, from.optString("name"), c.optString("content"), blog(blog, blog.optString("userid"), null));
			}
		}
		return Json.of("errorcode", "0", "taskstatus", PersonalRoutes.award(from, "comment"), "content", comment(c));
	}

	private static Object sendPraise(Request req) {
		JSONObject from = AccountRoutes.user(req.str("fromid"));
		String blogid = req.str("blogid", "");
		if (from == null) {
			return Json.petError(1, "no such user");
		}
		if (state().find("blogs", "blogid", blogid) == null) {
			return Json.petError(2, "no such post");
		}
		for (JSONObject l : state().where("blog_likes", "blogid", blogid)) {
			if (l.optString("fromid").equals(from.optString("userid"))) {
				return Json.petError(3, "liked already");
			}
		}
		JSONObject blog = state().find("blogs", "blogid", blogid);
		if (!blog.optString("userid").equals(from.optString("userid"))) {
			ShellRoutes.notify(blog.optString("userid"), 1, from.optString("name"), "liked your post", blog(blog, blog.optString("userid"), null));
		}
		JSONObject l = state().insert("blog_likes", Json.of("id", String.valueOf(state().nextId("blog_likes")), "blogid", blogid,
				"fromid", from.optString("userid"), "toid", req.str("toid", ""), "time", State.now()));
		return Json.of("errorcode", "0", "taskstatus", PersonalRoutes.award(from, "praise"), "content", like(l));
	}

	/** Who took part in an activity: who commented on it or posted under its label. */
	private static Set<String> people(JSONObject a) {
		Set<String> ids = new LinkedHashSet<>();
		for (JSONObject c : state().where("blog_comments", "blogid", a.optString("activity_id"))) {
			ids.add(c.optString("fromid"));
		}
		for (JSONObject b : state().where("blogs", "label", a.optString("label", "-"))) {
			ids.add(b.optString("userid"));
		}
		return ids;
	}

	static JSONObject activity(JSONObject a, String viewer) {
		JSONObject row = Json.copy(a);
		List<String> blogIds = new ArrayList<>();
		for (JSONObject b : state().where("blogs", "label", a.optString("label", "-"))) {
			blogIds.add(b.optString("blogid"));
		}
		Set<String> people = people(a);
		Json.put(row, "applicants", String.valueOf(people.size()));
		Json.put(row, "is_attended", people.contains(viewer) ? 1 : 0);
		Json.put(row, "browse_num", a.optInt("browse_num"));
		Json.put(row, "commentnum", state().where("blog_comments", "blogid", a.optString("activity_id")).size());
		Json.put(row, "blog_ids", String.join(",", blogIds));
		return row;
	}

	// ---- rankings

	private static List<String> blogDays() {
		Set<String> days = new LinkedHashSet<>();
		for (JSONObject like : state().table("blog_likes")) {
			days.add(day(like.optString("time")));
		}
		List<String> sorted = new ArrayList<>(days);
		sorted.sort((a, b) -> b.compareTo(a));
		return sorted;
	}

	/** The posts ranked by the likes they got on the day, most first; posts with none are left out. */
	private static List<JSONObject> dailyRank(String day) {
		List<JSONObject> ranked = new ArrayList<>();
		for (JSONObject b : state().table("blogs")) {
			int n = 0;
			for (JSONObject like : state().where("blog_likes", "blogid", b.optString("blogid"))) {
				n += day.equals(day(like.optString("time"))) ? 1 : 0;
			}
			if (n > 0) {
				JSONObject row = Json.copy(b);
				Json.put(row, "day_likes", n);
				ranked.add(row);
			}
		}
		ranked.sort((x, y) -> y.optInt("day_likes") - x.optInt("day_likes"));
		return ranked;
	}

	private static Object dailyStar(Request req) {
		String day = req.str("dateTime", "");
		day = day.isEmpty() || "null".equals(day) ? today() : day(day);
		String viewer = req.str("userid", "");
		List<JSONObject> ranked = dailyRank(day);
		JSONArray rows = new JSONArray();
		int size = req.integer("size", 10);
		for (JSONObject b : Json.page(ranked, req.integer("index", 0) + 1, size)) {
			rows.put(blog(b, viewer, null));
		}
		JSONObject answer = Json.of("rank", -1, "rankArray", rows);
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).optString("userid").equals(viewer)) {
				Json.put(answer, "rank", i + 1);
				Json.put(answer, "ownRank", blog(ranked.get(i), viewer, null));
				break;
			}
		}
		return Json.urlSafe(answer);
	}

	private static Object dailyStarHistory(Request req) {
		String viewer = req.str("userid", "");
		JSONArray rows = new JSONArray();
		for (String day : Json.slice(blogDays(), req.integer("index", 0), req.integer("size", 10))) {
			List<JSONObject> ranked = dailyRank(day);
			JSONObject content = Json.of("rank", -1);
			if (!ranked.isEmpty()) {
				Json.put(content, "firstRank", blog(ranked.get(0), viewer, null));
			}
			for (int i = 0; i < ranked.size(); i++) {
				if (ranked.get(i).optString("userid").equals(viewer)) {
					Json.put(content, "rank", i + 1);
					Json.put(content, "ownRank", blog(ranked.get(i), viewer, null));
					break;
				}
			}
			rows.put(Json.of("date", day, "content", content));
		}
		return Json.urlSafe(rows);
	}

	/**
	 * The user's stars: type 1 for a day, 2 for a month, 3 for a year in which the user's post got
	 * the most likes; time is the start of that period in unix seconds. Newest first.
	 */
	static List<JSONObject> stars(String userId) {
		List<JSONObject> stars = new ArrayList<>();
		String[] patterns = { "yyyy-MM-dd", "yyyy-MM", "yyyy" };
		for (int type = 1; type <= 3; type++) {
			int length = patterns[type - 1].length();
			Map<String, Map<String, Integer>> periods = new TreeMap<>(Collections.reverseOrder());
			for (JSONObject like : state().table("blog_likes")) {
				String period = like.optString("time").substring(0, length);
				periods.computeIfAbsent(period, k -> new LinkedHashMap<>()).merge(like.optString("blogid"), 1, Integer::sum);
			}
			for (Map.Entry<String, Map<String, Integer>> p : periods.entrySet()) {
				String top = Collections.max(p.getValue().entrySet(), Map.Entry.comparingByValue()).getKey();
				JSONObject blog = state().find("blogs", "blogid", top);
				if (blog != null && blog.optString("userid").equals(userId)) {
					long start;
					try {
						start = new SimpleDateFormat(patterns[type - 1], Locale.US).parse(p.getKey()).getTime() / 1000;
					} catch (java.text.ParseException e) {
						start = 0;
					}
					stars.add(Json.of("id", type + "-" + p.getKey(), "user_id", userId, "type", type, "time", String.valueOf(start)));
				}
			}
		}
		stars.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return stars;
	}

	/** The day's experts: users by the points they earned today. */
	private static Object daren(Request req) {
		String viewer = req.str("userid", "");
		List<JSONObject> ranked = new ArrayList<>();
		for (JSONObject u : state().table("users")) {
			int total = 0;
			for (JSONObject log : state().where("point_log", "user_id", u.optString("userid"))) {
				String when = AccountRoutes.formatSeconds(log.optString("change_time"));
				total += today().equals(day(when)) && log.optInt("pay_points") > 0 ? log.optInt("pay_points") : 0;
			}
			if (total > 0) {
				ranked.add(Json.of("userid", u.optString("userid"), "name", u.optString("name"), "avatarSmall", u.optString("avatarsmall"),
						"total", String.valueOf(total)));
			}
		}
		ranked.sort((x, y) -> y.optInt("total") - x.optInt("total"));
		for (int i = 0; i < ranked.size(); i++) {
			Json.put(ranked.get(i), "rank", String.valueOf(i + 1));
		}
		JSONObject answer = Json.of("rank", -1, "rankArray", Json.array(Json.page(ranked, req.integer("index", 0) + 1, req.integer("size", 10))));
		for (JSONObject r : ranked) {
			if (r.optString("userid").equals(viewer)) {
				Json.put(answer, "rank", r.optInt("rank"));
				Json.put(answer, "ownRank", r);
			}
		}
		return Json.urlSafe(answer);
	}
}
