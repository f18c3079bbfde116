/*
 * Resizes each decoded bitmap to a square whose side is half the owning ImageGroupAdapter's
 * itemHeight, ignoring the source aspect ratio. ImageGroupAdapter installs it as a post-processor.
 */
package ideal.pet.adapter;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaleBitmapProcessor implements BitmapProcessor{
	final ImageGroupAdapter owner;

	ScaleBitmapProcessor(ImageGroupAdapter o){
		owner = o;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		// itemHeight is read on every call, and false turns off bilinear filtering during the
		// resize.
		return Bitmap.createScaledBitmap(bitmap, owner.itemHeight / 2, owner.itemHeight / 2, false);
	}
}
