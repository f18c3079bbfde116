/*
 * Image-load callback that sets the popup's close button background to the loaded bitmap. Load
 * errors are ignored, so the button keeps whatever background it had.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class ThumbImageCallback implements ImageLoadCallback {
	final AdPopupView owner;
    ThumbImageCallback(AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        // There is no null check on the bitmap, unlike the transparent-fallback callbacks.
        BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
        owner.closeButton.setBackgroundDrawable(bd);
    }
    @Override
    public void onError(ImageError error) {
    }
}
