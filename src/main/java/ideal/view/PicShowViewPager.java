/*
 * A ViewPager whose touch interception returns false instead of propagating
 * IllegalArgumentException or ArrayIndexOutOfBoundsException from the base class, leaving that
 * event to child views.
 */
package ideal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PicShowViewPager extends ViewPager {

	public PicShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		try {
			return super.onInterceptTouchEvent(arg0);
		} catch (IllegalArgumentException ex) {
			return false;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return false;
		}
	}
}
