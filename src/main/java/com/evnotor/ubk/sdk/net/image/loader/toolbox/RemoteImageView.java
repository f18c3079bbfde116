package com.evnotor.ubk.sdk.net.image.loader.toolbox;

import android.content.Context;
import android.widget.ImageView;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

/**
 * An ImageView that shows a remote image once it has loaded.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final String url, ImageFetcher fetcher) {
		setTag(url);
		fetcher.load(url, new ImageLoadCallback() {
			@Override
			public void onLoaded(ImageResult result, boolean isSync) {
				// a later setImageUrl on this view wins
				if (url.equals(getTag()) && result.getBitmap() != null) {
					setImageBitmap(result.getBitmap());
				}
			}

			@Override
			public void onError(ImageError error) {
			}
		});
	}
}
