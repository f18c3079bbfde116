/*
 * Parses the ad server's reply envelope into its code, message and data text.
 */
package com.evnotor.ubk.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's reply: {"code":0,"message":"...","data":...}; data is kept as its JSON text.
 */
public class Response {
	/**
	 * Starts at -1, so a reply that failed to parse never reads as the success code 0.
	 */
	private int code = -1;
	private String message;
	private String data;

	public boolean parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			code = json.getInt("code");
			message = json.optString("message");
			Object value = json.opt("data");
			// An absent or JSON null data gives null. An object or array is kept as its JSON text
			// so another parser can read it.
			data = value == null || value == JSONObject.NULL ? null : value.toString();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
