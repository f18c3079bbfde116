/*
 * A TextView whose drawing and measuring are left entirely to TextView; the anti-aliased paint is
 * created only by the two-argument XML constructor, so it stays null when the view is built from
 * code.
 */
package ideal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ideal.pet.R;

public class MyColorTextView extends TextView {

	// Paint是一个对象,你需要在使用前创建它,一旦有了Paint对象, 就能用它传递很多绘图的原理和详细要求.
	private Paint paint;
	/**
	 * These two fields hold color resource ids, not ARGB color values.
	 */
	private int grayColor = R.color.gray;
	private int primaryColor = R.color.primary;

	// View的构造函数比较多，第一个是通过Java来构造控件，第二个就是在XML里默认的构造函数
	public MyColorTextView(Context context) {
		super(context);
	}

	public MyColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	}

	/**
	 * 绘图方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
