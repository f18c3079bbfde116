/*
 * Decodes the activity's image file scaled to the screen size and shows it, or the default image
 * if decoding fails. A successful result is also cached, and the progress dialog is then closed.
 */
package ideal.pet.chat.ui;

import android.util.DisplayMetrics;

import com.easemob.hx.tools.ImageCache;
import com.easemob.util.ImageUtils;

class ImageDecodeTask implements Runnable {
	final ImageDownloadCallback owner;

	ImageDecodeTask(ImageDownloadCallback o) {
		owner = o;
	}

	@Override
	public void run() {
		DisplayMetrics metrics = new DisplayMetrics();
		owner.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenW = metrics.widthPixels;
		int screenH = metrics.heightPixels;
		// The screen width and height bound the decode, so a large image is scaled down; a null
		// result means decoding failed.
		owner.activity.bitmap = ImageUtils.decodeScaleImage(owner.activity.url, screenW, screenH);
		if (owner.activity.bitmap == null) {
			owner.activity.imageView.setImageResource(owner.activity.defaultResId);
		} else {
			owner.activity.imageView.setImageBitmap(owner.activity.bitmap);
			ImageCache.getInstance().put(owner.activity.url, owner.activity.bitmap);
			// loaded is set only on success, so a failed decode leaves it unchanged.
			owner.activity.loaded = true;
		}
		// The null check lets this task run when no dialog was ever created.
		if (owner.activity.dialog != null) {
			owner.activity.dialog.dismiss();
		}
	}
}
