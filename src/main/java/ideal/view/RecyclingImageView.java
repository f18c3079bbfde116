/*
 * An ImageView that tells RecyclingDrawable instances when they are shown or dropped.
 * setImageDrawable marks the incoming drawable with setDisplayed(true) and the outgoing one with
 * setDisplayed(false), descending into LayerDrawable layers. Detaching from the window clears the
 * image, so the last drawable is marked too.
 */
package ideal.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ideal.pet.async.task.RecyclingDrawable;

public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static void setDrawableRecycling(Drawable drawable, boolean recycle) {
		if (drawable instanceof RecyclingDrawable) {
			((RecyclingDrawable) drawable).setDisplayed(recycle);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int i = 0;
			for (int j = layerDrawable.getNumberOfLayers(); i < j; i++)
				setDrawableRecycling(layerDrawable.getDrawable(i), recycle);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Read before super.setImageDrawable replaces it, so the outgoing drawable can still be
		// marked.
		Drawable drawable1 = getDrawable();
		super.setImageDrawable(drawable);
		setDrawableRecycling(drawable, true);
		setDrawableRecycling(drawable1, false);
	}
}
