package com.evnotor.ubk.sdk.config;

import java.io.File;

/**
 * The SDK's folders and files (set by AdContext.initRootDir), its on/off switch from the server's
 * config, its state (set once the ad loader has started) and the pause flag.
 */
public class SdkConfig {
	public static String rootDir;
	public static String appDir;
	public static String deviceFile;
	public static String activeFile;
	public static int sdkOn = 1;
	public static int state = 0;
	public static boolean paused = false;

	public static String getDeviceFilePath() {
		return deviceFile;
	}

	public static String getActiveFilePath() {
		return activeFile;
	}

	/**
	 * The folder the offered apps are downloaded to, created when missing.
	 */
	public static String getDownloadDir() {
		File dir = new File(appDir, "download");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
