package ideal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a gradient highlight one tab wide, starting at tab position currentPosition + offset.
 */
public class ScrollTabView extends View {

	private float viewWidth, tabWidth, offset;
	private int currentPosition, tabCount;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int startColor, endColor;

	public ScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the scroll offset of the indicator.
	 *
	 * @param startPosition
	 *            the start position
	 * @param offset
	 *            the scroll offset. Ignored when 0.
	 */
	public void setScrollOffset(int startPosition, float offset) {
		// Zero offsets are ignored. setCurrentNum is the only way to put offset back to 0.
		if (offset != 0) {
			this.currentPosition = startPosition;
			this.offset = offset;
			invalidate();
		}
	}

	/**
	 * Sets the start and end colors for the gradient used to draw the overlay.
	 *
	 * @param startColor
	 *            the start color.
	 * @param endColor
	 *            the end color.
	 */
	public void setGradientColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// tabWidth is computed once, at the first draw with a non-zero width, so setTabNum must be
		// called before then. For example, width 720 and 4 tabs give 180; position 1 with offset
		// 0.5 then draws from 270 to 450.
		if (tabWidth == 0) {
			viewWidth = getWidth();
			tabWidth = viewWidth / tabCount;
		}

		float currentOffset = currentPosition + offset;
		float xLeft = tabWidth * currentOffset;
		float xRight = xLeft + tabWidth;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		// A horizontal gradient from startColor at the left edge to endColor at the right. Both
		// colors are 0 until setGradientColors is called. The gradient is rebuilt on every draw
		// because the edges move.
		LinearGradient gradient = new LinearGradient(xLeft, getHeight(),
				xRight, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		canvas.drawRect(xLeft, top, xRight, bottom, paint);
	}

	public void setCurrentNum(int num) {
		currentPosition = num;
		offset = 0;
	}

	public void setTabNum(int num) {
		tabCount = num;
	}
}
