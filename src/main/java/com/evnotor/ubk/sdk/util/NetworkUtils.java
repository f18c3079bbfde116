/*
 * Answers whether the device is online, whether it is on Wi-Fi, and which connection type is
 * active, each from the active NetworkInfo that one private helper fetches.
 */
package com.evnotor.ubk.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection, from ConnectivityManager.
 */
public class NetworkUtils {

	private static NetworkInfo active(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service yields null, which every public method treats as offline: false, or -1
		// for the type.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * ConnectivityManager's type of the active connection, -1 when offline.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = active(context);
		// The connected check means a network that exists but is not connected also gives -1.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}
}
