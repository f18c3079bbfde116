/*
 * Image-load callback for the popup's cancel button. A successful load sets the loaded bitmap as
 * the button background, and a load error sets a dark gray background.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class HeaderImageCallback implements ImageLoadCallback {
	final AdPopupView owner;
    HeaderImageCallback(AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        // The bitmap is not null-checked here, so any successful result replaces the existing
        // background.
        BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
        owner.cancelButton.setBackgroundDrawable(bd);
    }
    @Override
    public void onError(ImageError error) {
        owner.cancelButton.setBackgroundColor(Color.DKGRAY);
    }
}
