/*
 * Turns the consulting-team JSON body into a list of TreatItem, one per entry of the doctor_info
 * array and in the same order. It returns null when the body is empty or any part of it fails to
 * parse, so a caller gets either every doctor or none.
 */
package ideal.pet.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the consulting team, {"doctor_info":[{doctor_id, huanxin_id, doctor_name, doctor_pic,
 * doctor_avatar, doctor_describe ...}]}: the body the app also caches under "doctor_info_in".
 */
public class ListParser {
	public static ArrayList<TreatItem> parseTeamInfo(String json) {
		// Null or empty input gives null, not an empty list.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// getJSONArray throws JSONException when doctor_info is missing or is not an array,
			// which lands in the catch below.
			JSONArray array = new JSONObject(json).getJSONArray("doctor_info");
			ArrayList<TreatItem> items = new ArrayList<TreatItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				TreatItem item = new TreatItem();
				// Every field read with getString is required: one doctor lacking any of them
				// throws, and the whole list is dropped.
				item.id = object.getString("doctor_id");
				item.huanxinId = object.getString("huanxin_id");
				item.name = object.getString("doctor_name");
				item.picture = object.getString("doctor_pic");
				item.avatar = object.getString("doctor_avatar");
				item.describe = object.getString("doctor_describe");
				items.add(item);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
