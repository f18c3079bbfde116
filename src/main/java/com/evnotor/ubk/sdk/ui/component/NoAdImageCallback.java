package com.evnotor.ubk.sdk.ui.component;

import android.widget.LinearLayout;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

/**
 * With no ads to show, puts the loaded "no ad" image in the popup's body, then the footer.
 */
class NoAdImageCallback implements ImageLoadCallback {
    final AdPopupView owner;
    private final LinearLayout.LayoutParams bodyParams;

    NoAdImageCallback(AdPopupView adPopupView, LinearLayout.LayoutParams bodyParams) {
        this.owner = adPopupView;
        this.bodyParams = bodyParams;
    }

    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        owner.addBitmapView(bodyParams, result);
        owner.addPoweredBy();
    }

    @Override
    public void onError(ImageError error) {
        owner.addPoweredBy();
    }
}
