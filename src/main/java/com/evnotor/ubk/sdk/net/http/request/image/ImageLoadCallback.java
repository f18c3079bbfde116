package com.evnotor.ubk.sdk.net.http.request.image;

import com.evnotor.ubk.sdk.net.http.request.ImageError;

/**
 * Told on the main thread when an image has loaded or failed.
 */
public interface ImageLoadCallback {
	void onLoaded(ImageResult result, boolean isSync);

	void onError(ImageError error);
}
