/*
 * Stand-in for the photo editing SDK's entry point (no served package; the renderer is not
 * rebuilt): initialisation takes the application context; the editing components are plain
 * stand-ins that hand the input picture back.
 */
package org.lasque.tusdk.core;

import android.content.Context;
import android.util.Log;

public class TuSdk {
	private static boolean debugLog;

	public static void init(Context context, String appKey) {
		if (debugLog) {
			Log.d("TuSdk", "init for " + context.getPackageName());
		}
	}

	public static void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}
}
