/*
 * Image-load listener that saves a loaded picture. On success the bitmap is written into the app
 * media directory under a timestamp file name. On failure an error toast is shown, and the cancel
 * and start callbacks do nothing.
 */
package ideal.pet.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ideal.pet.R;
import ideal.pet.api.MediaPathManager;

import java.io.File;

class SavePicListener implements ImageLoadingListener {

	final PicDetailActivity activity;
	SavePicListener(PicDetailActivity activity) {
		this.activity = activity;
	}

	public void onLoadingCancelled(String uri, View view) {
	}

	/**
	 * A null bitmap or a null app directory skips the save silently. When the picture is saved,
	 * the bitmap is recycled right after savePicture returns.
	 */
	public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
		if (bitmap == null) return;
		MediaPathManager mediaManager = MediaPathManager.getInstance(activity);
		String savePath = mediaManager.getAppDir();
		if (savePath != null) {
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdir();
			}
			String savePicName = null;
			// Only the ending of the URI picks the format. A URI ending in "jpg" gives
			// <appDir>/<millis>.jpg, and any other ending, "jpeg" included, gives
			// <appDir>/<millis>.png.
			if (uri.endsWith("jpg")) {
				savePicName = savePath + "/" + System.currentTimeMillis() + ".jpg";
			} else {
				savePicName = savePath + "/" + System.currentTimeMillis() + ".png";
			}
			activity.savePicture(savePicName, bitmap);
			bitmap.recycle();
		}
	}

	public void onLoadingFailed(String uri, View view, FailReason reason) {
		activity.showToast(activity.getString(R.string.savepicerr));
	}

	public void onLoadingStarted(String uri, View view) {
	}

}
