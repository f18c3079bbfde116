package com.evnotor.ubk.sdk.util;

import android.content.Context;

/**
 * The last ad list reply from the ad server; the popup shows the ads it holds.
 */
public class ResponseCache {

	public static String read(Context context) {
		return PrefsUtils.getString(context, "ubk_ad_cache", "ad_list", "");
	}

	public static void write(Context context, String reply) {
		PrefsUtils.putString(context, "ubk_ad_cache", "ad_list", reply);
	}
}
