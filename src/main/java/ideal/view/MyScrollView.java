/*
 * A ScrollView that forwards each scroll change to up to two callbacks. OnScrollListener receives
 * the new top offset, and OnScrollChangeListener receives the new and previous offsets. Each
 * setter replaces the single listener it holds.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private OnScrollListener scrollListener;
	private OnScrollChangeListener scrollChangeListener;

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs);

	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Example: scrolling from 40 to 100 calls onScrolled(100) and onScrollChange(100, 40).
		if (scrollListener != null) {
			scrollListener.onScrolled(t);
		}
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollChange(t, oldt);
		}
	}
	
	public void setOnScrollChange(OnScrollChangeListener listener){
		scrollChangeListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public interface OnScrollChangeListener{
		void onScrollChange(int t, int oldt);
	}

	public interface OnScrollListener {
		void onScrolled(int t);
	}

}
