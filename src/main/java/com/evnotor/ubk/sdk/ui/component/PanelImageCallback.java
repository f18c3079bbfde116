/*
 * Image-load callback for the popup's image container. The container's background becomes the
 * loaded bitmap. It becomes transparent when the result has no bitmap or loading fails.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class PanelImageCallback implements ImageLoadCallback {
    final AdPopupView owner;
    PanelImageCallback(AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        // A successful load can still carry a null bitmap, which is handled the same way as an
        // error.
        if (result.getBitmap() != null) {
            BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
            owner.imageContainer.setBackgroundDrawable(bd);
        } else {
            owner.imageContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    @Override
    public void onError(ImageError error) {
        owner.imageContainer.setBackgroundColor(Color.TRANSPARENT);
    }
}
