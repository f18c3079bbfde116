/*
 * Reads facts about the host app (package, version code, label, manifest meta-data) and about the
 * device and process (model, OS release, process name, phone and Wi-Fi identifiers). Lookups that
 * can throw catch the failure and return 0 or an empty string instead of passing the exception on.
 * The two meta-data getters share one private helper that reads the application's meta-data
 * bundle. The identifier getters return whatever the system service yields when no exception
 * occurs.
 */
package com.evnotor.ubk.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;

/**
 * The app and the device. The app key and the channel are the manifest's meta-data UBK_APPKEY and
 * UBK_CHANNEL. Values the app may not read (phone ids, MAC) are empty.
 */
public class DeviceUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version when the package manager cannot find this package.
			return 0;
		}
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getAppKey(Context context) {
		return metaData(context, "UBK_APPKEY");
	}

	public static String getChannel(Context context) {
		return metaData(context, "UBK_CHANNEL");
	}

	private static String metaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// A missing bundle or key yields "" rather than null; any other value goes through
			// String.valueOf, so a numeric meta-data value such as 123 comes back as "123".
			return data == null || data.get(name) == null ? "" : String.valueOf(data.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getCurrentProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null; in that case, or when no entry has this pid,
		// control falls through to the fallback below.
		if (manager != null && manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if (process.pid == Process.myPid()) {
					return process.processName;
				}
			}
		}
		// On API 28 and later Application.getProcessName answers directly; older releases fall
		// back to the package name, which is only the main process's name.
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : context.getPackageName();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getImei(Context context) {
		try {
			// A null service ends in a NullPointerException and a missing permission in a
			// SecurityException; both are RuntimeExceptions, so either gives "".
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context; any runtime failure,
			// including a null service or connection info, gives "".
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
