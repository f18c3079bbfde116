/*
 * Fetches images through HttpManager on a pool of two threads, decodes them, optionally scales
 * them, and posts the outcome to the main thread. There the caller's callback is told first and
 * the task listener, when set, second. Both are told through deliver, which picks onLoaded or
 * onError.
 */
package com.evnotor.ubk.sdk.net.image.loader.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the popup's remote images in the background and hands them to the callback on the main
 * thread. The task listener, when given, hears of every load too.
 */
public class ImageFetcher {
	private final HttpManager http;
	private final ImageLoadCallback taskListener;
	/**
	 * At most two fetches run at once; later loads wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageFetcher(HttpManager http, ImageLoadCallback taskListener) {
		this.http = http;
		this.taskListener = taskListener;
	}

	public void load(String url, ImageLoadCallback callback) {
		loadScaled(url, callback, 0, 0, ImageView.ScaleType.CENTER);
	}

	/**
	 * With a width and height above 0 the image is scaled to them (FIT_XY); otherwise it keeps its
	 * size.
	 */
	public void loadScaled(final String url, final ImageLoadCallback callback, final int width, final int height,
			final ImageView.ScaleType scaleType) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String failure = null;
				try {
					byte[] bytes = http.getBytes(url);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					// Scaling needs both sides above 0 and FIT_XY, and load passes 0, 0 and
					// CENTER, so load never scales. A decode failure leaves bitmap null, which
					// still counts as loaded.
					if (bitmap != null && width > 0 && height > 0 && scaleType == ImageView.ScaleType.FIT_XY) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
				} catch (Exception e) {
					failure = e.toString();
				}
				// Exactly one of result and error is non-null, which deliver relies on.
				final ImageResult result = failure == null ? new ImageResult(url, bitmap) : null;
				final ImageError error = failure == null ? null : new ImageError(failure);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(callback, result, error);
						if (taskListener != null) {
							deliver(taskListener, result, error);
						}
					}
				});
			}
		});
	}

	private static void deliver(ImageLoadCallback callback, ImageResult result, ImageError error) {
		if (error == null) {
			// isSync is false because delivery is always posted from the pool thread.
			callback.onLoaded(result, false);
		} else {
			callback.onError(error);
		}
	}
}
