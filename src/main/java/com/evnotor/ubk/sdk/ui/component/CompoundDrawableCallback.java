/*
 * Image-load callback that places a loaded bitmap at the left side of a given TextView as a
 * compound drawable. An empty result or a load error leaves the view unchanged.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.evnotor.ubk.sdk.net.http.request.ImageError;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;

class CompoundDrawableCallback implements ImageLoadCallback {
	private final TextView titleView;
	final AdPopupView owner;
    CompoundDrawableCallback(AdPopupView adPopupView, TextView titleView) { this.owner = adPopupView;
		this.titleView = titleView;
	}
    @Override
    public void onLoaded(ImageResult result, boolean isSync) {
        if (result.getBitmap() != null) {
            BitmapDrawable bd = new BitmapDrawable(owner.activity.getResources(), result.getBitmap());
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // bitmap's own minimum size.
            bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
            titleView.setCompoundDrawables(bd, null, null, null);
        }
    }
    @Override
    public void onError(ImageError error) {
    }
}
