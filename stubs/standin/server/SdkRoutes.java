/*
 * Part of the stand-in backend server (see StandInServer's header comment): the outside services'
 * endpoints (owner sdk).
 * - Aliyun storage: PUT of an object to the bucket host keeps its bytes; GET serves them back.
 * - WeChat sign-in: the WeChat stand-in gets a one-time code for the user who confirms
 *   (open.weixin.qq.com authorize); api.weixin.qq.com exchanges it for an access token and answers
 *   the user info for that token.
 * - QQ sign-in: graph.qq.com authorize gives a token for the user who confirms; get_user_info
 *   answers that user's profile for the token.
 * - Map place search: the seeded hospitals within the radius whose name or address holds the
 *   keyword, nearest first, by page; detail by uid.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

final class SdkRoutes {
	private static final String BUCKET_HOSTS = "pethouse.oss-cn-hangzhou.aliyuncs.com";
	/** The WeChat user who confirms the sign-in. */
	private static final JSONObject WECHAT_USER = Json.of("openid", "oWxStandIn000001", "unionid", "uWxStandIn000001",
			"nickname", "微信宠友", "sex", 1, "province", "Beijing", "city", "Beijing", "country", "CN",
			"headimgurl", "http://wx.qlogo.cn/mmopen/standin/avatar.png");
	/** The QQ user who confirms the sign-in. */
	private static final JSONObject QQ_USER = Json.of("openid", "QQSTANDIN0000000000000000000001", "nickname", "QQ宠友",
			"gender", "男", "figureurl_qq_1", "http://q.qlogo.cn/qqapp/standin/40.png",
			"figureurl_qq_2", "http://q.qlogo.cn/qqapp/standin/100.png");
	/** Category words a place search may end with; the seeded hospitals are all of this category. */
	private static final String HOSPITAL_CATEGORY = "宠物医院";

	private SdkRoutes() {
	}

	static void register() {
		StandInServer.route(BUCKET_HOSTS, "/*", SdkRoutes::storage);
		StandInServer.route("open.weixin.qq.com", "/connect/oauth2/authorize", req -> {
			String code = UUID.randomUUID().toString().replace("-", "");
			StandInServer.state().insert("wechat_codes", Json.of("code", code, "openid", WECHAT_USER.optString("openid")));
			return Json.of("code", code, "state", req.query("state"));
		});
		StandInServer.route("api.weixin.qq.com", "/sns/oauth2/access_token", SdkRoutes::wechatAccessToken);
		StandInServer.route("api.weixin.qq.com", "/sns/userinfo", req -> {
			JSONObject token = StandInServer.state().find("wechat_tokens", "access_token", req.query("access_token"));
			if (token == null || !token.optString("openid").equals(req.query("openid"))) {
				return Json.of("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
			}
			return Json.copy(WECHAT_USER);
		});
		StandInServer.route("graph.qq.com", "/oauth2.0/authorize", req -> {
			String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			StandInServer.state().insert("qq_tokens", Json.of("access_token", token, "openid", QQ_USER.optString("openid")));
			return Json.of("ret", 0, "access_token", token, "expires_in", 7776000, "openid", QQ_USER.optString("openid"));
		});
		StandInServer.route("graph.qq.com", "/user/get_user_info", req -> {
			JSONObject token = StandInServer.state().find("qq_tokens", "access_token", req.query("access_token"));
			if (token == null || !token.optString("openid").equals(req.query("openid"))) {
				return Json.of("ret", 100016, "msg", "access token check failed");
			}
			JSONObject user = Json.copy(QQ_USER);
			user.remove("openid");
			return Json.put(Json.put(user, "ret", 0), "msg", "");
		});
		StandInServer.route("api.map.baidu.com", "/place/v2/search", SdkRoutes::placeSearch);
		StandInServer.route("api.map.baidu.com", "/place/v2/detail", req -> {
			for (JSONObject row : StandInServer.state().table("hospitals")) {
				if (uid(row).equals(req.query("uid"))) {
					return Json.of("status", 0, "result", Json.put(place(row), "shop_hours", row.optString("shop_hours")));
				}
			}
			return Json.of("status", 0, "result", null);
		});
	}

	private static Object storage(Request req) {
		State state = StandInServer.state();
		if ("PUT".equals(req.method())) {
			String type = req.header("Content-Type");
			state.saveFile(req.path(), type == null ? "application/octet-stream" : type, req.body());
			return Reply.text("");
		}
		State.StoredFile file = state.file(req.path());
		if (file != null) {
			return Reply.bytes(file.type, file.bytes);
		}
		return Reply.isImagePath(req.path()) ? Reply.placeholder(req.authority() + req.path()) : Reply.status(404, "NoSuchKey");
	}

	/** A code is good once, as with the real service. */
	private static Object wechatAccessToken(Request req) {
		State state = StandInServer.state();
		JSONObject grant = state.find("wechat_codes", "code", req.query("code"));
		if (grant == null) {
			return Json.of("errcode", 40029, "errmsg", "invalid code");
		}
		state.delete("wechat_codes", "code", req.query("code"));
		String token = UUID.randomUUID().toString().replace("-", "");
		String openid = grant.optString("openid");
		state.insert("wechat_tokens", Json.of("access_token", token, "openid", openid));
		return Json.of("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString(),
				"openid", openid, "scope", "snsapi_userinfo", "unionid", WECHAT_USER.optString("unionid"));
	}

	private static Object placeSearch(Request req) {
		String[] location = req.str("location", "0,0").split(",");
		final double lat = Double.parseDouble(location[0].trim());
		final double lng = Double.parseDouble(location[1].trim());
		double radius = req.number("radius", 1000);
		String query = req.str("query", "");
		String word = query.endsWith(HOSPITAL_CATEGORY) ? query.substring(0, query.length() - HOSPITAL_CATEGORY.length()) : query;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : StandInServer.state().table("hospitals")) {
			boolean named = row.optString("name").contains(word) || row.optString("address").contains(word);
			if (named && meters(lat, lng, row.optDouble("latitude"), row.optDouble("longitude")) <= radius) {
				found.add(row);
			}
		}
		Collections.sort(found, Comparator.comparingDouble(
				(JSONObject row) -> meters(lat, lng, row.optDouble("latitude"), row.optDouble("longitude"))));
		int size = req.integer("page_size", 10);
		// page_num counts from 0
		List<JSONObject> page = Json.page(found, req.integer("page_num", 0) + 1, size);
		List<JSONObject> results = new ArrayList<>();
		for (JSONObject row : page) {
			results.add(place(row));
		}
		return Json.of("status", 0, "message", "ok", "total", found.size(), "results", Json.array(results));
	}

	private static JSONObject place(JSONObject row) {
		return Json.of("uid", uid(row), "name", row.optString("name"), "address", row.optString("address"),
				"telephone", row.optString("phone"),
				"location", Json.of("lat", row.optDouble("latitude"), "lng", row.optDouble("longitude")));
	}

	/** The place id: the row's uid, else one made from its id. */
	static String uid(JSONObject row) {
		String uid = row.optString("uid");
		return uid.isEmpty() ? "hospital" + row.optString("id") : uid;
	}

	/** Great-circle distance in metres. */
	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		return DiscoveryRoutes.km(lat1, lng1, lat2, lng2) * 1000;
	}
}
