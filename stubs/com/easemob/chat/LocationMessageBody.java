/*
 * Stand-in for the chat SDK's location body (no served package).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No latitude or longitude getters here, unlike the SDK's class.
 */
public class LocationMessageBody extends MessageBody {
	private final String address;
	private final double latitude;
	private final double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("address", address).put("latitude", latitude).put("longitude", longitude);
	}
}
