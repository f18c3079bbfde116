/*
 * Image-load callback for the popup's confirm button. The button's background becomes the loaded
 * bitmap. It becomes transparent when the result has no bitmap or loading fails, so the button
 * never keeps a stale image from those outcomes.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class IconLoadCallback implements ImageLoadCallback {
    final AdPopupView owner;
    IconLoadCallback(AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        // A successful load can still carry a null bitmap, which is handled the same way as an
        // error.
        if (result.getBitmap() != null) {
            BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
            owner.confirmButton.setBackgroundDrawable(bd);
        } else {
            owner.confirmButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    @Override
    public void onError(ImageError error) {
        owner.confirmButton.setBackgroundColor(Color.TRANSPARENT);
    }
}
