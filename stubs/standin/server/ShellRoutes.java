/*
 * Part of the stand-in backend server (see StandInServer's header comment): the shell's calls
 * (shell.md, api.md): the app's own ads (splash, discovery header, from the seed table "ads" by
 * "place"), feedback, the notification list (made by the server on events, see notify()), the
 * stars log and the update check (seed "app_version").
 * Tables: "feedback", "notifications".
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShellRoutes {

	private static final String ADS = "api.petcorp.example";
	private static final String PET = "api.petservice.example:19980";
	private static final String NOTIFICATIONS = "/pethouse/notification/notification.php";

	private ShellRoutes() {
	}

	static void register() {
		StandInServer.api(ADS, "/pethouse/app.php", null, "splashAd", req -> {
			List<JSONObject> splash = StandInServer.state().where("ads", "place", "splash");
			return Json.of("errorcode", 0, "splashInfo", splash.isEmpty() ? new JSONObject() : Json.copy(splash.get(0)));
		});
		StandInServer.api(ADS, "/pethouse/app/api.php", "ad", "get_HeaderInfo", req -> Json.of("content", ads("banner"), "category", ads("category"),
				"mainbar", ads("mainbar"), "rankcategory", ads("rankcategory")));
		StandInServer.route(PET, "/pethouse/feedback.php", req -> {
			if (req.str("message", "").trim().isEmpty()) {
				return Json.petError(1, "empty message");
			}
			StandInServer.state().insert("feedback", Json.of("user_id", req.str("user_id", ""), "message", req.str("message"),
					"phone", req.str("phone", ""), "time", State.now()));
			return Json.of("errorcode", 0);
		});
		StandInServer.api(PET, NOTIFICATIONS, null, "getNotification", req -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject n : StandInServer.state().where("notifications", "user_id", req.str("user_id", ""))) {
				mine.add(0, n);
			}
			return Json.of("errorcode", "0", "content", Json.array(Json.page(mine, req.integer("page", 1), req.integer("pagesize", 10))));
		});
		StandInServer.api(PET, NOTIFICATIONS, null, "readNotification", req -> {
			JSONObject n = StandInServer.state().find("notifications", "Id", req.str("notification_id", ""));
			if (n == null) {
				return Json.petError(1, "no such notification");
			}
			Json.put(n, "is_read", 1);
			return Json.of("errorcode", 0);
		});
		StandInServer.api(PET, NOTIFICATIONS, null, "deleteNotification", req -> {
			int n = StandInServer.state().delete("notifications", "Id", req.str("notification_id", ""));
			return n == 0 ? Json.petError(1, "no such notification") : Json.of("errorcode", 0);
		});
		StandInServer.api(PET, "/pethouse/app.php", null, "allstart", req -> {
			List<JSONObject> stars = DiscoveryRoutes.stars(req.str("userid", ""));
			int[] counts = new int[4];
			for (JSONObject s : stars) {
				counts[s.optInt("type")]++;
			}
			int size = req.integer("pagesize", 10);
			return Json.of("config", Json.of("title_pic", StandInServer.state().seed.optString("stars_title_pic")),
					"total", Json.of("totalPage", Json.pages(stars.size(), size), "day", counts[1], "month", counts[2], "year", counts[3]),
					"content", Json.array(Json.page(stars, req.integer("page", 1), size)));
		});
		StandInServer.route("api.petapp.example", "/pethouse/version/checkversion.php", req -> {
			JSONObject latest = StandInServer.state().seed.optJSONObject("app_version");
			return latest == null ? Json.of("version", req.integer("version", 0), "version_name", "", "version_desc", "", "download_url", "") : latest;
		});
	}

	private static JSONArray ads(String place) {
		return Json.array(StandInServer.state().where("ads", "place", place));
	}

	/** Adds a notification for a user (types as ideal.pet.model.Notification2: 0 system, 1 post, 6 beans ...). */
	static void notify(String userId, int type, String title, String content, JSONObject data) {
		State state = StandInServer.state();
		state.insert("notifications", Json.of("Id", String.valueOf(state.nextId("notifications")), "user_id", userId, "notification_title", title,
				"notification_img", "", "notification_content", content, "notification_type", type, "notification_time", State.now(),
				"notification_data", data == null ? "" : data.toString(), "is_read", 0));
	}
}
