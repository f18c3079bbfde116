/*
 * Stand-in for the analytics agent (no served package): the one class that every page and event
 * call of the app goes to. Each call is written to the log; nothing leaves the device.
 */
package com.stats.agent;

import android.content.Context;
import android.util.Log;

public class Analytics {
	private static final String TAG = "Analytics";
	private static boolean autoTracking = true;

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName() + ", auto tracking " + autoTracking);
	}

	public static void setAutoTracking(boolean enabled) {
		autoTracking = enabled;
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId + " from " + context.getClass().getSimpleName());
	}
}
