/*
 * Reads the SDK's config reply into fields that callers copy out through the getters. Only sdkOn
 * is required: without it parse returns false, while every other missing key reads as 0.
 */
package com.evnotor.ubk.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's config from the ad server.
 */
public class ConfigResponse {
	private int updateType;
	private int sdkOn;
	private int scheduleMode;
	private int scheduleInterval;
	private int interval;
	private int count;
	private int delay;
	private int downloadPolicy;
	private int retryTimes;
	private int scheduler;
	private int schedulerTime;
	private int schedulerDelay;

	/**
	 * Null data is caught as a NullPointerException and returns false. Fields stored before a
	 * failing read keep their new values; for example, updateType is already set when a missing
	 * sdkOn throws.
	 */
	public boolean parse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			updateType = json.optInt("updateType");
			// getInt also throws when sdkOn is present but not a number, such as "yes", which
			// makes parse return false.
			sdkOn = json.getInt("sdkOn");
			scheduleMode = json.optInt("scheduleMode");
			scheduleInterval = json.optInt("scheduleInterval");
			interval = json.optInt("interval");
			count = json.optInt("count");
			delay = json.optInt("delay");
			downloadPolicy = json.optInt("downloadPolicy");
			retryTimes = json.optInt("retryTimes");
			scheduler = json.optInt("scheduler");
			schedulerTime = json.optInt("schedulerTime");
			schedulerDelay = json.optInt("schedulerDelay");
			return true;
		} catch (JSONException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public int getUpdateType() {
		return updateType;
	}

	public int getSdkOn() {
		return sdkOn;
	}

	public int getScheduleMode() {
		return scheduleMode;
	}

	public int getScheduleInterval() {
		return scheduleInterval;
	}

	public int getInterval() {
		return interval;
	}

	public int getCount() {
		return count;
	}

	public int getDelay() {
		return delay;
	}

	public int getDownloadPolicy() {
		return downloadPolicy;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public int getScheduler() {
		return scheduler;
	}

	public int getSchedulerTime() {
		return schedulerTime;
	}

	public int getSchedulerDelay() {
		return schedulerDelay;
	}
}
