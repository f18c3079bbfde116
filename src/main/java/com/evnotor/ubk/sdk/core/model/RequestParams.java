/*
 * Gathers the device's model, OS version, identifiers, network type, screen size and a timestamp
 * through setters, and writes them as one JSON object for registration.
 */
package com.evnotor.ubk.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, sent when it is registered with the ad server.
 */
public class RequestParams {
	private String model;
	private String osVersion;
	private long timestamp;
	private String imei;
	private String imsi;
	private String macAddress;
	private int networkType;
	private int screenWidth;
	private int screenHeight;

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * Keys differ from field names: macAddress goes out as mac, and screenWidth and screenHeight
	 * as screen_w and screen_h. put leaves out null strings, while the numbers always appear, as 0
	 * when unset.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("model", model).put("os_version", osVersion).put("timestamp", timestamp)
				.put("imei", imei).put("imsi", imsi).put("mac", macAddress).put("network_type", networkType)
				.put("screen_w", screenWidth).put("screen_h", screenHeight);
	}
}
