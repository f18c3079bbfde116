/*
 * Part of the stand-in backend server (see StandInServer's header comment): a plain stand-in for the
 * server of the in-app ad component (com.evnotor.ubk, welvanex.md). The code names no URL for it
 * (its ServerApi is missing), so the host and paths are these: http://api.ubk.example/sdk/config,
 * /sdk/register, /sdk/active, /sdk/ads, /sdk/report; each answers {"code":0,"data":...}; any *.apk path
 * answers a small stand-in package file. Settings
 * come from the seed object "ubk_config", the ads from the seed table "ubk_groups"; devices and
 * reports are kept (tables "ubk_devices", "ubk_reports").
 */
package standin.server;

import org.json.JSONObject;

final class AdRoutes {

	static final String HOST = "api.ubk.example";

	private AdRoutes() {
	}

	static void register() {
		StandInServer.route(HOST, "/sdk/config", req -> {
			JSONObject config = StandInServer.state().seed.optJSONObject("ubk_config");
			return Json.of("code", 0, "data", config == null ? new JSONObject() : config);
		});
		StandInServer.route(HOST, "/sdk/register", req -> {
			State state = StandInServer.state();
			JSONObject body = req.json() instanceof JSONObject ? (JSONObject) req.json() : new JSONObject();
			JSONObject device = Json.copy(body);
			long id = state.nextId("ubk_devices");
			Json.put(device, "devid", id);
			state.insert("ubk_devices", device);
			return Json.of("code", 0, "data", Json.of("devid", id));
		});
		StandInServer.route(HOST, "/sdk/active", req -> {
			JSONObject body = req.json() instanceof JSONObject ? (JSONObject) req.json() : new JSONObject();
			if (!body.has("utype")) {
				return Json.of("code", 1, "message", "utype missing");
			}
			StandInServer.state().insert("ubk_reports", Json.of("event", "active", "utype", body.optInt("utype")));
			return Json.of("code", 0);
		});
		StandInServer.route(HOST, "/sdk/ads", req -> Json.of("code", 0, "data",
				Json.of("id", 1, "groups", Json.array(StandInServer.state().table("ubk_groups")))));
		// the apps the ads offer: a small stand-in file, which the component hands to the installer
		StandInServer.route(HOST, "/*", req -> req.path().endsWith(".apk")
				? Reply.bytes("application/vnd.android.package-archive", ("stand-in package " + req.path()).getBytes("UTF-8"))
				: Reply.status(404, "no route"));
		StandInServer.route(HOST, "/sdk/report", req -> {
			JSONObject body = req.json() instanceof JSONObject ? (JSONObject) req.json() : Json.of("query", req.url());
			StandInServer.state().insert("ubk_reports", body);
			return Json.of("code", 0);
		});
	}
}
