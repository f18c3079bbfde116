/*
 * Reads and writes single strings in private SharedPreferences files chosen by name.
 */
package com.evnotor.ubk.sdk.util;

import android.content.Context;

/**
 * Strings in the SDK's private preference files.
 */
public class PrefsUtils {
	public static String getString(Context context, String name, String key, String defaultValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String name, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded; that result is
		// passed back.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
