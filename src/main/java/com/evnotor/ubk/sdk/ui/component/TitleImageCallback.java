/*
 * Image-load callback for the popup's slogan view. The view's background becomes the loaded
 * bitmap. It becomes light gray when the result has no bitmap or loading fails.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class TitleImageCallback implements ImageLoadCallback {
	final AdPopupView owner;
    TitleImageCallback(AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        // A successful load can still carry a null bitmap, which gets the same light gray as an
        // error.
        if (result.getBitmap() != null) {
            BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
            owner.sloganView.setBackgroundDrawable(bd);
        } else {
            owner.sloganView.setBackgroundColor(Color.LTGRAY);
        }
    }
    @Override
    public void onError(ImageError error) {
        owner.sloganView.setBackgroundColor(Color.LTGRAY);
    }
}
