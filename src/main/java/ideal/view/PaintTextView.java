/*
 * A TextView that draws a straight line across its full width at half its measured height, over
 * the text. The line's width and color come from the PaintTextView styleable attributes.
 */
package ideal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ideal.pet.R;

/**
 * 文字中心线
 */
public class PaintTextView extends TextView {
	private int strokeWidth = 0;
	private final int defaultStrokeWidth = 2;
	
	private int strokeColor = 0;
	private final int defaultColor = 0xffffff00;
	
	private Paint paint;
	

	public PaintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray tArray = context.obtainStyledAttributes(attrs,R.styleable.PaintTextView);
		// Indices 0 and 1 are the first two PaintTextView styleable attributes. If absent, the
		// width falls back to 2 pixels and the color to defaultColor.
		strokeWidth = tArray.getDimensionPixelSize(0, defaultStrokeWidth);
		strokeColor = tArray.getColor(1, defaultColor);
		
		tArray.recycle();
		
		paint = new Paint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawLine(0, getMeasuredHeight()/2, getMeasuredWidth(), getMeasuredHeight()/2, paint);
	}

}
