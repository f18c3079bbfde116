/*
 * Builds one titled group from its JSON object, turning each entry of the items array into an
 * AdItem.
 */
package com.evnotor.ubk.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled group of ads in an ad list.
 */
public class AdGroup {
	private String title;
	private List<AdItem> items = new ArrayList<AdItem>();

	AdGroup(JSONObject json) throws JSONException {
		title = json.optString("title");
		JSONArray array = json.optJSONArray("items");
		// A missing items array leaves the group empty. An entry that is not an object throws to
		// the caller.
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(new AdItem(array.getJSONObject(i)));
		}
	}

	public String getTitle() {
		return title;
	}

	public List<AdItem> getItems() {
		return items;
	}
}
