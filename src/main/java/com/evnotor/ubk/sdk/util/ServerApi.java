/*
 * Sends the ad server's calls: each public method builds a call-specific JSON body, and post adds
 * devid and device and sends it through HttpManager to the base address plus the call name. Any
 * exception while building or sending is logged and becomes null. postActive turns that outcome
 * into a callback instead of a return value. Registration sends devid 0, and the activation call
 * reads the stored id from LocalStore.
 */
package com.evnotor.ubk.sdk.util;

import android.content.Context;

import com.evnotor.ubk.sdk.core.model.AdEvent;
import com.evnotor.ubk.sdk.core.model.DeviceInfo;
import com.evnotor.ubk.sdk.core.model.RequestParams;
import com.evnotor.ubk.sdk.net.client.ActiveCallback;
import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's calls. Each posts JSON {"devid", "device", ...} and gets
 * {"code":0,"message":"","data":...}; the reply text is returned, or null when none came.
 */
public class ServerApi {
	private static final String BASE = "http://api.ubk.example/sdk/";

	/**
	 * The config call sends only devid and device.
	 */
	public static String getConfig(Context context, long deviceId, DeviceInfo device) {
		return post("config", deviceId, device, new JSONObject());
	}

	public static String registerDevice(Context context, DeviceInfo device, RequestParams params) {
		try {
			// The server has assigned no id yet, so devid is 0; the request parameters are nested
			// under "params".
			return post("register", 0L, device, new JSONObject().put("params", params.toJson()));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * body is the activation record {"utype": type}.
	 */
	public static void postActive(Context context, DeviceInfo device, String body, ActiveCallback callback) {
		String reply;
		try {
			// If body is not a JSON object text, nothing is sent and the callback gets -1; before
			// registration the stored id is 0.
			reply = post("active", LocalStore.loadDeviceId(context), device, new JSONObject(body));
		} catch (JSONException e) {
			reply = null;
		}
		// The callback runs on the calling thread after the synchronous post returns.
		if (reply == null) {
			callback.onFailure(-1);
		} else {
			callback.onSuccess(reply);
		}
	}

	public static String getAds(Context context, long deviceId, DeviceInfo device, AdRequest request) {
		try {
			// The body sent is {"ad_type": ..., "ad_slot": ..., "devid": ..., "device": {...}}.
			return post("ads", deviceId, device, new JSONObject().put("ad_type", request.getAdType()).put("ad_slot", request.getAdSlot()));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String report(Context context, long deviceId, DeviceInfo device, AdEvent event) {
		try {
			return post("report", deviceId, device, event.toJson());
		} catch (JSONException e) {
			return null;
		}
	}

	private static String post(String call, long deviceId, DeviceInfo device, JSONObject body) {
		try {
			// JSONObject.put replaces existing keys, so any "devid" or "device" in the body passed
			// in is overwritten.
			body.put("devid", deviceId);
			body.put("device", device.toJson());
			// The catch covers every exception, from device.toJson as well as from sending.
			return HttpManager.getInstance().post(BASE + call, body.toString());
		} catch (Exception e) {
			Logger.warn("ServerApi", call + ": " + e);
			return null;
		}
	}
}
