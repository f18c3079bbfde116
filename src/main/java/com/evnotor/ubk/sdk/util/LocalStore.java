package com.evnotor.ubk.sdk.util;

import android.content.Context;

import com.evnotor.ubk.sdk.config.SdkConfig;

import ideal.util.PreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device id the ad server gave (in the SDK's device file) and the server's on/off switch.
 */
public class LocalStore {

	/**
	 * 0 while the device is not registered.
	 */
	public static long loadDeviceId(Context context) {
		try {
			File file = new File(SdkConfig.getDeviceFilePath());
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				in.read(bytes);
			} finally {
				in.close();
			}
			return Long.parseLong(new String(bytes, "UTF-8").trim());
		} catch (IOException e) {
			return 0L;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static void saveDeviceId(Context context, long deviceId) {
		try {
			FileOutputStream out = new FileOutputStream(SdkConfig.getDeviceFilePath());
			try {
				out.write(String.valueOf(deviceId).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.warn("LocalStore", e.toString());
		}
	}

	public static int loadSdkOn(Context context) {
		return context.getSharedPreferences("ubk_local", Context.MODE_PRIVATE).getInt("sdk_on", 1);
	}

	public static void saveSdkOn(Context context, int sdkOn) {
		context.getSharedPreferences("ubk_local", Context.MODE_PRIVATE).edit().putInt("sdk_on", sdkOn).commit();
		// the flag MainActivity.showAd reads before it asks for the half-screen ad
		PreferencesHelper.putBoolean(context, "ubk_ad_flag", sdkOn == 1);
	}
}
