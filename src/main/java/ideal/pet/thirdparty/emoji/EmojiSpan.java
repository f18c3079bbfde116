/*
 * Image span that draws an emoji drawable resource scaled to a fixed height inside a line box of
 * maxHeight. getDrawable loads and sizes the drawable once. draw places it against the line
 * bottom, or centres it in the line for baseline alignment.
 */
package ideal.pet.thirdparty.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class EmojiSpan extends DynamicDrawableSpan {
	private final Context context;
	private final int resourceId;
	private final int size;
	private final int maxHeight;

	private WeakReference<Drawable> cachedDrawable;

	private Drawable drawable;

	private int height;
	
	private int width;

	private int verticalPadding;

	public EmojiSpan(Context context, int resourceId, int size,
			int verticalAlignment, int maxHeight) {
		super(verticalAlignment);
		this.context = context;
		this.resourceId = resourceId;
		this.size = size;
		this.height = size;
		this.width = size;
		this.maxHeight = maxHeight;
	}

	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = cachedDrawable;
		Drawable d = null;

		if (wr != null)
			d = wr.get();

		if (d == null) {
			d = getDrawable();
			cachedDrawable = new WeakReference<Drawable>(d);
		}
		return d;
	}

	@Override
	public Drawable getDrawable() {
		if (drawable == null) {
			try {
				drawable = context.getResources().getDrawable(resourceId);
				this.height = size ;
				// The width keeps the aspect ratio. For example, size 40 with a 72x48 drawable
				// gives 40*72/48 = 60.
				this.width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
				// The spare height is split evenly. For example, maxHeight 50 and height 40 give
				// padding 5 and bounds 0,5 to 60,45.
				verticalPadding = (maxHeight - this.height) / 2 ;
				drawable.setBounds(0, verticalPadding, width, this.height + verticalPadding);
			} catch (Exception e) {
				// swallow
			}
		}

		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getCachedDrawable();
		canvas.save();
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			// This centres the image. For top 0 and bottom 60 with bounds 5 to 45, the result is
			// 30 - 20 - 5 = 5, and the padding then places the image at 10 to 50.
			transY = (bottom-top)/2+top - (b.getBounds().bottom - b.getBounds().top) / 2 - verticalPadding;
		}
		
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
