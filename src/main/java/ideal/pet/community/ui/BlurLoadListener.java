/*
 * Image-loader callback for the pet detail screen. Only a finished load does anything: it hands
 * the loaded bitmap to the activity's blurToView, together with the activity's srcImg view and
 * 7.0F. Start, failure and cancel are ignored, so this listener leaves srcImg untouched when a
 * load fails.
 */
package ideal.pet.community.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class BlurLoadListener implements ImageLoadingListener {
  final PetDetailActivity petDetailActivity;

  BlurLoadListener(PetDetailActivity petDetailActivity) {
    this.petDetailActivity = petDetailActivity;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason fail) {
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    petDetailActivity.blurToView(loadedImage, petDetailActivity.srcImg, 7.0F);
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
  }
}
