/*
 * Post-processing step in ImageGridAdapter's display options that resizes each decoded bitmap to a
 * columnWidth / 3 square, for example 300 by 300 for a width of 900, ignoring aspect ratio and
 * without filtering.
 */
package ideal.pet.adapter;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaleProcessor implements BitmapProcessor {
    final ImageGridAdapter owner;

    ScaleProcessor(ImageGridAdapter owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, owner.columnWidth / 3,
                owner.columnWidth / 3, false);
    }
}
