/*
 * Stand-in for the map SDK's initialiser (no served package): keeps the application context that
 * the stand-in map classes load resources with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** The context given to initialize(), for the stand-in map classes. */
	public static Context getContext() {
		return appContext;
	}
}
