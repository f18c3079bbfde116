/*
 * EditText that draws a clear icon at its right edge while it holds text and reports a finger
 * lifted inside that icon to an OnSearchClickListener. onMeasure places the icon, onDraw draws it
 * shifted by the horizontal scroll, and onTouchEvent tests the touch against the bounds onDraw
 * last set. The text itself is not cleared here; what happens is left to the listener.
 */
package ideal.pet.community.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ideal.pet.R;

/**
 * 带删除按钮的版本
 */
public class SearchEdit extends EditText {
	private Drawable clearDrawable;
	private Rect clearBounds;
	private int clearPadding;
	private OnSearchClickListener searchClickListener;
	private boolean hasText = false;


	public SearchEdit(Context context) {
		super(context);
		initResources(context);
	}


	public SearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}


	public SearchEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	private void initResources(Context context) {
		clearDrawable = getResources().getDrawable(R.drawable.delete_btn);
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity or the cast throws ClassCastException; its display
		// density turns the 5 dp padding into pixels, e.g. 5 * 3.0 + 0.5 = 15.5, truncated to 15.
		Activity activity = (Activity) context;
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		clearPadding = (int) (5 * metrics.density +0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(hasText) {
			// The text canvas is scrolled by getScrollX, so adding it keeps the icon at the
			// visible right edge; clearBounds is set only in onMeasure, so this relies on a
			// measure pass having run.
			clearDrawable.setBounds(clearBounds.left + getScrollX(), clearBounds.top, clearBounds.right + getScrollX(), clearBounds.bottom);
			clearDrawable.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (clearDrawable != null) {
			int drawableWidth = clearDrawable.getIntrinsicWidth();
			int drawableHeight = clearDrawable.getIntrinsicHeight();
			// Right-aligned inside the padding and vertically centred: for a 300x60 view, a 40x40
			// icon and 15 px padding this gives left 245, top 10, right 285, bottom 50.
			clearBounds = new Rect(w - drawableWidth - clearPadding, (h - drawableHeight) / 2, w - clearPadding, (h - drawableHeight) / 2
					+ drawableHeight);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (TextUtils.isEmpty(text)) {
			hasText = false;
		} else {
			if (text.length() == 0) {
				hasText = false;
			} else {
				hasText = true;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Adding getScrollX puts the touch in the same scrolled coordinates as the bounds
				// set in onDraw.
				if (clearDrawable != null && searchClickListener != null && clearDrawable.getBounds().contains(x + getScrollX(), y)) {
					searchClickListener.onSearchClick(this);
				}
				break;
		}
		// The event always gets EditText's normal touch handling as well, even when the icon was
		// hit.
		return super.onTouchEvent(event);
	}

	public interface OnSearchClickListener {
		void onSearchClick(View view);
	}

	public void setOnSearchOnClickListener(OnSearchClickListener listener) {
		this.searchClickListener = listener;
	}
}
