/*
 * Stand-in for the short-video SDK's set-up (no served package; the camera and recorder are
 * devices that are not rebuilt): keeps the recording cache folder and makes it on initialize.
 */
package com.yixia.camera;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class VCamera {
	private static String videoCachePath;
	private static boolean debugMode;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static void setDebugMode(boolean enabled) {
		debugMode = enabled;
	}

	public static void initialize(Context context) {
		if (videoCachePath != null) {
			new File(videoCachePath).mkdirs();
		}
		if (debugMode) {
			Log.d("VCamera", "cache " + videoCachePath);
		}
	}
}
