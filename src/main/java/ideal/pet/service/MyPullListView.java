/*
 * A pull-to-refresh list that measures to its full content height, so it can sit inside a
 * scrolling parent.
 */
package ideal.pet.service;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 可以嵌套使用的下拉刷新列表
 */
public class MyPullListView extends PullToRefreshListView {

	public MyPullListView(Context context) {
		super(context);
	}

	public MyPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST bound of Integer.MAX_VALUE >> 2 lets the list size itself to all of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST); 
        super.onMeasure(widthMeasureSpec, expandSpec);  
	}
}
