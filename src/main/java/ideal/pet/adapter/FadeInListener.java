/*
 * Image-loader callback that ImageGridAdapter passes with each display request; only a completed
 * load has an effect, while the start, failure and cancel callbacks do nothing.
 */
package ideal.pet.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class FadeInListener implements ImageLoadingListener {
    final ImageGridAdapter owner;

    FadeInListener(ImageGridAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // Fades the target view from alpha 0.3 to fully opaque over 500 ms, so the new bitmap does
        // not appear abruptly.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,"alpha",0.3f,1.0f);
        anim.setDuration(500).start();
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
