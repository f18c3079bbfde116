/*
 * Keeps the activation state for each activation type and converts it to and from the JSON text it
 * is stored as. parse replaces the map only when the whole text reads, so a bad record leaves the
 * earlier states in place. toJson writes keys as decimal strings, so its output parses back to the
 * same map.
 */
package com.evnotor.ubk.sdk.core.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activation state per activation type (0 pending, 1 sent, 2 confirmed), kept as
 * {"states":{"type":state}}.
 */
public class ActiveRecord {
	private Map<Integer, Integer> states = new HashMap<Integer, Integer>();

	/**
	 * Drops all states; the context argument is not used.
	 */
	public void init(Context context) {
		states = new HashMap<Integer, Integer>();
	}

	/**
	 * Returns false for null text, for text without a states object, for a non-integer key such as
	 * "a", and for a non-integer value.
	 */
	public boolean parse(String text) {
		if (text == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(text).getJSONObject("states");
			Map<Integer, Integer> parsed = new HashMap<Integer, Integer>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				parsed.put(Integer.valueOf(key), json.getInt(key));
			}
			states = parsed;
			return true;
		} catch (JSONException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public Map<Integer, Integer> getStates() {
		return states;
	}

	public void setStates(Map<Integer, Integer> states) {
		this.states = states;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<Integer, Integer> entry : states.entrySet()) {
				json.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return new JSONObject().put("states", json).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
