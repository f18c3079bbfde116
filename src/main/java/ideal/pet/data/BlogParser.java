package ideal.pet.data;

import android.text.TextUtils;

import ideal.pet.api.JsonParser;
import ideal.pet.model.PetRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the consult answers of DataManager: lists of consults (the keys of JsonParser's
 * questions, plus "category" for the shared ones) and the user's open consult.
 */
public class BlogParser {

	/** The latest consult's state: the first element of [{questionid, status ...}]. */
	public static DoctorInfo parseDoctorInfo(String json) {
		try {
			JSONObject object = new JSONArray(json).getJSONObject(0);
			DoctorInfo info = new DoctorInfo();
			info.status = object.getInt("status");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<PetRecord> parseHistoryTreats(String json) {
		return TextUtils.isEmpty(json) ? null : JsonParser.parseQuestionList(json);
	}

	/** Shared consults, each with the category of the doctor who answered it. */
	public static ArrayList<PetRecord> parseArticles(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<PetRecord> items = new ArrayList<PetRecord>();
			for (int i = 0; i < array.length(); i++) {
				PetRecord item = JsonParser.parseQuestion(array.getJSONObject(i));
				if (item != null) {
					item.category = array.getJSONObject(i).getString("category");
					items.add(item);
				}
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
