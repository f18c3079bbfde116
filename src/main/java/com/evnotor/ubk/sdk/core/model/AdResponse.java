/*
 * Parses an ad list's JSON into its id and its groups.
 */
package com.evnotor.ubk.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad list: {"id":1,"groups":[{"title":"...","items":[ad items]}]}. Left empty when it doesn't parse.
 */
public class AdResponse {
	private int id;
	private List<AdGroup> groups = new ArrayList<AdGroup>();

	/**
	 * Appends to groups without clearing first, so call it once per instance. On any JSON error
	 * both id and groups are reset, so a partly read list is not kept.
	 */
	public void parse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			id = json.optInt("id");
			JSONArray array = json.optJSONArray("groups");
			for (int i = 0; array != null && i < array.length(); i++) {
				groups.add(new AdGroup(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			id = 0;
			groups.clear();
		}
	}

	public int getId() {
		return id;
	}

	public List<AdGroup> getGroups() {
		return groups;
	}
}
