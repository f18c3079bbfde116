package com.evnotor.ubk.sdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.AdModule;
import com.evnotor.ubk.sdk.core.model.Response;
import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;
import com.evnotor.ubk.sdk.ui.component.AdActivity;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.util.ResponseCache;
import com.evnotor.ubk.sdk.util.ServerApi;

/**
 * Loads the ads for a request: fetches the ad list from the ad server into the cache, then opens
 * the popup (AdActivity) over the requesting activity. Starting the module makes the SDK ready
 * (SdkConfig.state 1).
 */
public class AdLoadModule implements AdModule {
	private static AdLoadModule instance;
	private final AdContext context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AdLoadModule(AdContext context) {
		this.context = context;
	}

	public static synchronized AdLoadModule getInstance(AdContext context) {
		if (instance == null) {
			instance = new AdLoadModule(context);
		}
		return instance;
	}

	@Override
	public boolean start() {
		SdkConfig.state = 1;
		return true;
	}

	@Override
	public boolean dispatch(Message msg) {
		return false;
	}

	@Override
	public void stop() {
		SdkConfig.state = 0;
	}

	/**
	 * Hears of every image task of the popup; a failed one is logged.
	 */
	public ImageLoadCallback getTaskListener() {
		return new ImageLoadCallback() {
			@Override
			public void onLoaded(ImageResult result, boolean isSync) {
			}

			@Override
			public void onError(ImageError error) {
				Logger.warn("AdLoadModule", "image task failed: " + error.getMessage());
			}
		};
	}

	/**
	 * A reply that fails keeps the cached list; the popup opens either way and shows what it has.
	 */
	public void loadAd(final AdRequest request) {
		context.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Context appContext = context.getContext();
				String reply = ServerApi.getAds(appContext, context.getDeviceId(), context.getDeviceInfo(), request);
				Response response = new Response();
				if (reply != null && response.parse(reply) && response.getCode() == 0) {
					ResponseCache.write(appContext, reply);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Activity activity = request.getActivity();
						Intent intent = new Intent(activity, AdActivity.class);
						intent.putExtra(AdActivity.EXTRA_REQUEST, (Parcelable) request);
						activity.startActivity(intent);
					}
				});
			}
		});
	}
}
