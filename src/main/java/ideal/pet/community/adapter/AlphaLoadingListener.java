/*
 * Image-loading listener that fades each loaded view in from half to full opacity over 400 ms.
 * Cancel, failure and start events do nothing, so placeholder views are never animated.
 */
package ideal.pet.community.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class AlphaLoadingListener implements ImageLoadingListener {
    final PicPagerAdapter adapter;

    AlphaLoadingListener(PicPagerAdapter o) {
        super();
        adapter = o;
    }

    @Override
    public void onLoadingCancelled(String url, View view) {
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        // Starting at 0.5 rather than 0 keeps the image partly visible from the first frame of the
        // fade.
        ObjectAnimator.ofFloat(view, "alpha", new float[]{0.5f, 1.0f}).setDuration(400).start();
    }

    @Override
    public void onLoadingFailed(String url, View view, FailReason fail) {
    }

    @Override
    public void onLoadingStarted(String url, View view) {
    }
}
