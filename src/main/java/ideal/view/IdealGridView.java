/*
 * A GridView that measures to the full height of its rows and carries an integer flag for callers
 * to set and read.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 加载所有项的GridView
 *
 */
public class IdealGridView extends GridView {
	/**
	 * Starts at 0; it is stored and returned here, but measuring and drawing do not read it.
	 */
	private int flag = 0;
	
	public IdealGridView(Context context) {
		super(context);
	}
	
	public IdealGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public IdealGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height a MeasureSpec can hold, so the grid reports the combined
		// height of every row rather than scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
