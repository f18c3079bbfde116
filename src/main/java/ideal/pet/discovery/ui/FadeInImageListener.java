/*
 * Image loading callback for the hospital list that fades each loaded image in. Start, failure and
 * cancel are ignored, and the stored view holder is never read.
 */
package ideal.pet.discovery.ui;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class FadeInImageListener implements ImageLoadingListener {
    private final NearPetHospitalActivity.HospitalViewHolder holder;

    FadeInImageListener(NearPetHospitalActivity.HospitalViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
        // Alpha runs from 0.5 to 1.0 over 400 ms, so the image starts half visible rather than
        // hidden.
        ObjectAnimator oa = ObjectAnimator.ofFloat(imageView, "alpha", 0.5f, 1.0f);
        oa.setDuration(400).start();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

}
