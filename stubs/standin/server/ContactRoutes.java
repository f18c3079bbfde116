/*
 * Part of the stand-in backend server (see StandInServer's header comment): finding users (owner
 * chatui, contact screens), on the community server:
 *   /pethouse/searchUserFuzzy.php {userid, searchid, index, size}  the users whose id, name or
 *       phone holds searchid, from offset index, size of them
 *   /pethouse/20160226_v3/fetch_distance.php {userid, index, size, longitude, latitude, province,
 *       city, district}  keeps the caller's position, then answers the other users with a known
 *       position, nearest first, each with its distance in km
 * Both answer a bare array of community user objects (AccountRoutes.petUser), URL-safe.
 * Table "user_locations" {userid, latitude, longitude, province, city, district, time}.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

final class ContactRoutes {

	private ContactRoutes() {
	}

	static void register() {
		StandInServer.route(AccountRoutes.PET, "/pethouse/searchUserFuzzy.php", ContactRoutes::search);
		StandInServer.route(AccountRoutes.PET, "/pethouse/20160226_v3/fetch_distance.php", ContactRoutes::nearby);
	}

	private static State state() {
		return StandInServer.state();
	}

	private static Object search(Request req) {
		String key = req.str("searchid", "").trim();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject u : state().table("users")) {
			if (!key.isEmpty() && (u.optString("userid").equals(key) || u.optString("name").contains(key)
					|| u.optString("mobile_phone").contains(key))) {
				found.add(AccountRoutes.petUser(u));
			}
		}
		return Json.urlSafe(Json.array(Json.slice(found, req.integer("index", 0), req.integer("size", 15))));
	}

	private static Object nearby(Request req) {
		String me = req.str("userid", "");
		double lat = req.number("latitude", 0);
		double lng = req.number("longitude", 0);
		if (!me.isEmpty()) {
			state().delete("user_locations", "userid", me);
			state().insert("user_locations", Json.of("userid", me, "latitude", lat, "longitude", lng, "province", req.str("province", ""),
					"city", req.str("city", ""), "district", req.str("district", ""), "time", State.now()));
		}
		List<JSONObject> near = new ArrayList<>();
		for (JSONObject at : state().table("user_locations")) {
			JSONObject u = AccountRoutes.user(at.optString("userid"));
			if (u != null && !at.optString("userid").equals(me)) {
				double km = DiscoveryRoutes.km(lat, lng, at.optDouble("latitude"), at.optDouble("longitude"));
				near.add(Json.put(Json.put(Json.put(AccountRoutes.petUser(u), "distance", String.valueOf(km)), "latitude",
						at.optDouble("latitude")), "longitude", at.optDouble("longitude")));
			}
		}
		Collections.sort(near, (a, b) -> Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance"))));
		return Json.urlSafe(Json.array(Json.slice(near, req.integer("index", 0), req.integer("size", 15))));
	}
}
