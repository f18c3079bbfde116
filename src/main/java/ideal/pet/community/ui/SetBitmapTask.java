/*
 * Runnable that shows a bitmap on a view by wrapping it in a BitmapDrawable built with the
 * activity's resources, so the drawable takes its density from them.
 */
package ideal.pet.community.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

class SetBitmapTask implements Runnable {
  final PetDetailActivity petDetailActivity;
  final View view;
  final Bitmap bitmap;

  SetBitmapTask(PetDetailActivity petDetailActivity, View v, Bitmap bitmap) {
    this.petDetailActivity = petDetailActivity;
    view = v;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // Views that are not ImageViews are skipped without any notice.
    if (view instanceof ImageView) {
      ((ImageView)view).setImageDrawable(new BitmapDrawable(petDetailActivity.getResources(), bitmap));
    }
  }
}
