/*
 * Pairs a loaded bitmap with the URL it came from, so a callback can check which request it
 * answers. The bitmap is null when the bytes did not decode.
 */
package com.evnotor.ubk.sdk.net.http.request.image;

import android.graphics.Bitmap;

/**
 * A loaded image.
 */
public class ImageResult {
	private final String url;
	private final Bitmap bitmap;

	public ImageResult(String url, Bitmap bitmap) {
		this.url = url;
		this.bitmap = bitmap;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
