/*
 * Collects the host app's identity through setters and writes it as a JSON object with snake_case
 * keys for the ad server. appKey is the one value that can also be read back.
 */
package com.evnotor.ubk.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app the SDK runs in, sent with every request to the ad server.
 */
public class DeviceInfo {
	private String packageName;
	private int versionCode;
	private String appKey;
	private String sdkVersion;
	private String appName;
	private String channel;
	private String extra;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * JSONObject.put drops a key whose value is null, so any string left unset is missing from the
	 * output. versionCode always appears, as 0 when unset.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("package_name", packageName).put("version_code", versionCode)
				.put("app_key", appKey).put("sdk_version", sdkVersion).put("app_name", appName)
				.put("channel", channel).put("extra", extra);
	}
}
