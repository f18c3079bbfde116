/*
 * Part of the stand-in backend server (see StandInServer): short ways for routes to build the JSON
 * they answer with, and to page through rows.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json {

	private Json() {
	}

	/** An object from key, value, key, value ... (a null value leaves the key out). */
	public static JSONObject of(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			put(o, String.valueOf(pairs[i]), pairs[i + 1]);
		}
		return o;
	}

	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	/** A copy (rows handed out are copies, so an answer never changes what the server holds). */
	public static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONArray array(Collection<?> rows) {
		JSONArray a = new JSONArray();
		for (Object row : rows) {
			a.put(row instanceof JSONObject ? copy((JSONObject) row) : row);
		}
		return a;
	}

	/** The rows of page (1-based) of the given size. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		if (size <= 0) {
			return new ArrayList<>(rows);
		}
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** The rows from an offset (0-based) of the given size. */
	public static <T> List<T> slice(List<T> rows, int offset, int size) {
		int from = Math.min(Math.max(offset, 0), rows.size());
		return new ArrayList<>(rows.subList(from, size <= 0 ? rows.size() : Math.min(from + size, rows.size())));
	}

	/** Pages needed for count rows (at least 1). */
	public static int pages(int count, int size) {
		return size <= 0 ? 1 : Math.max(1, (count + size - 1) / size);
	}

	/** The shop family's answer: {"error":0,"content":...}. */
	public static JSONObject shop(Object content) {
		return of("error", 0, "content", content == null ? "" : content);
	}

	/** The shop family's failure: {"error":code} (the app shows ShopConstants.errorMessages[code]). */
	public static JSONObject shopError(int code) {
		return of("error", code, "content", "");
	}

	/** The pet API family's answer: {"errorcode":0,"content":...}. */
	public static JSONObject pet(Object content) {
		return of("errorcode", 0, "content", content == null ? "" : content);
	}

	/** The pet API family's failure. */
	public static JSONObject petError(int code, String message) {
		return of("errorcode", code, "errormessage", message);
	}

	/**
	 * JSON text for the calls whose answer the app passes through URLDecoder.decode first (ranking,
	 * user search, consults): '%' and '+' are escaped so that decoding gives the JSON back.
	 */
	public static String urlSafe(Object json) {
		return String.valueOf(json).replace("%", "%25").replace("+", "%2B");
	}
}
