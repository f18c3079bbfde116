/*
 * Static entry point for the SDK. initialize stores the context obtained for the application, and
 * requestAd forwards a request to that context's load module only when the checks pass.
 */
package com.evnotor.ubk.sdk.ui.component.api;

import android.app.Application;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.util.Logger;

public class UbkAd {

	/**
	 * Public and mutable, and null until initialize runs.
	 */
	public static AdContext sdk = null;
	private static boolean paused = false;

	public static void initialize(Application app) {
		Logger.debug("UBKAd", "initialize");
		sdk = AdContext.getInstance(app);
	}

	public static void requestAd(AdRequest request) {
		Logger.debug("UBKAd", "requestAd");
		// Only forwarded once the SDK state is set and the load module exists
		if (!paused && SdkConfig.state != 0 && sdk != null)
			if (sdk.getAdLoadModule() != null) {
				// requestAd must be called after initialize, otherwise sdk is null and the request
				// is dropped without any error.
				sdk.getAdLoadModule().loadAd(request);
			}
	}

	public static void setPaused(boolean b) {
		// Sets the shared SdkConfig flag, not a field of this class.
		SdkConfig.paused = b;
	}

}
