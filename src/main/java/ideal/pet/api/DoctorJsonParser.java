/*
 * Parses the doctor list JSON into CommunityItem objects. parseDoctorList reads the doctor_info
 * array from the root object and passes each element to parseDoctor, which copies nine fields onto
 * a new item.
 */
package ideal.pet.api;

import android.text.TextUtils;

import ideal.pet.model.CommunityItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorJsonParser {
	
	/**
	 * A missing or mistyped field stops the copying there, later fields keep their defaults, and
	 * the partly filled item is still returned.
	 */
	private static CommunityItem parseDoctor(JSONObject object) {
		if (object == null)
			return null;
		CommunityItem doctor = new CommunityItem();
		try {
			doctor.status = object.getInt("doctor_id");
			doctor.userName = object.getString("huanxin_id");
			doctor.nick = object.getString("doctor_name");
			doctor.contact = object.getString("doctor_detail");
			doctor.pageIndex = object.getInt("doctor_type");
			doctor.avatarUrl = object.getString("doctor_pic");
			doctor.location = object.getString("doctor_describe");
			doctor.avatarSmall = object.getString("doctor_avatar");
			doctor.tag = object.getString("doctor_typename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doctor;
	}

	public static ArrayList<CommunityItem> parseDoctorList(String json) {
		if (TextUtils.isEmpty(json) || json == null) {
			return null;
		}
		ArrayList<CommunityItem> list = new ArrayList<CommunityItem>();
		try {
			JSONObject jsonRoot = new JSONObject(json);
			// getString yields the value's text whether it is a nested array or a JSON string, and
			// that text is parsed again as an array.
			String stringPets = jsonRoot.getString("doctor_info");
			JSONArray petJsonArray = new JSONArray(stringPets);
			for (int i = 0; i < petJsonArray.length(); ++i) {
				// An element that is not an object throws ClassCastException, which the
				// JSONException handler does not catch.
				JSONObject object = (JSONObject)petJsonArray.get(i);
				CommunityItem doctor = parseDoctor(object);
				if (doctor != null) {
					list.add(doctor);
				}
			}
		} catch (JSONException e) {
			// On a JSON error the items parsed so far are returned.
			e.printStackTrace();
		}
		return list;
	}
}
