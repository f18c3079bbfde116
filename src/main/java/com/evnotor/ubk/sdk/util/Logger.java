/*
 * Writes Android log lines for the whole SDK under one shared tag, putting the caller's tag before
 * each message.
 */
package com.evnotor.ubk.sdk.util;

import android.util.Log;

/**
 * The SDK's log, tagged with the host app's package name.
 */
public class Logger {
	/**
	 * Until init runs the tag is "UBK"; after init("com.a", key) every later line uses
	 * "UBK[com.a]".
	 */
	private static String prefix = "UBK";

	public static void init(String packageName, String appKey) {
		prefix = "UBK[" + packageName + "]";
	}

	public static void debug(String tag, String message) {
		Log.d(prefix, tag + ": " + message);
	}

	public static void warn(String tag, String message) {
		Log.w(prefix, tag + ": " + message);
	}

	public static void error(String tag, String message) {
		Log.e(prefix, tag + ": " + message);
	}
}
