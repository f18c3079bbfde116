/*
 * A GridView that measures to the full height of all its rows instead of scrolling within a
 * limited height.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 加载所有项的GridView
 *
 */
public class ExpandGridView extends GridView {
	
	public ExpandGridView(Context context) {
	        super(context);
	    }
	    
	public ExpandGridView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // A MeasureSpec size has 30 bits, so MAX_VALUE >> 2 is the largest bound it holds;
	        // under AT_MOST, GridView sums its rows' heights up to that bound.
	        int expandSpec = MeasureSpec.makeMeasureSpec(
	                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }
}
