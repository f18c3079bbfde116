/*
 * An ImageView that reports its measured width and height to an optional OnMeasureListener after
 * each measure pass.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	private OnMeasureListener measureListener;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs after super.onMeasure so getMeasuredWidth and getMeasuredHeight hold this pass's
		// result; it may fire several times per layout.
		if (measureListener != null) {
			measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
		measureListener = listener;
	}

	public interface OnMeasureListener {
		public void onMeasured(int width, int height);
	}

}
