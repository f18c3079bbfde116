package ideal.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that measures itself to the full height of its content.
 */

public class MyRecyclerView extends RecyclerView {
	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * MAX_VALUE >> 2 is the largest size a MeasureSpec carries, since its top two bits hold the
	 * mode; AT_MOST lets the list grow to its full content height.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// let the height grow to fit all items
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, heightMeasureSpec);
	}
}
