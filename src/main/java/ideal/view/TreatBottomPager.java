/*
 * Subclasses ViewPager, passing both constructors straight through and adding no behavior of its
 * own.
 */
package ideal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TreatBottomPager extends ViewPager {
	public TreatBottomPager(Context context) {
		super(context);
	}

	public TreatBottomPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
