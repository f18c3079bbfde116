/*
 * Requests the points ranking. It builds a signed "user" model envelope with action integral_rank
 * and posts it to the store endpoint, retrying once. The holder, or null when both posts throw, is
 * dispatched under code 3802 to listeners registered on the lazily created shared instance.
 */
package com.welvaNex;

import ideal.pet.api.TaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralApi extends ShopApiBase {

	private static IntegralApi instance;

	public static IntegralApi getInstance() {
		if (instance == null) {
			instance = new IntegralApi();
		}
		return instance;
	}

	public void loadIntegralRank(String uid, int limit) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "user");
			json.put("action", "integral_rank");
			JSONObject params = new JSONObject();
			if (uid != null)
				params.put("user_id", uid);
			// A limit of -1 leaves the key out; 0 and every other value are sent as given.
			if (limit != -1)
				params.put("limit", limit);
			params.put("filed", "pay_points");

			String sign1 = sign(json, params);
			json.put("data", params);
			json.put("sign", sign1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("http://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("http://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3802, object);

	}

}
