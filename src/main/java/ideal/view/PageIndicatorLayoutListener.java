/*
 * Runs once after the title view is laid out, then makes both the title view and the indicator as
 * tall as the title view is wide.
 */
package ideal.view;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import ideal.pet.async.task.DeviceInfo;

class PageIndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
	final PageIndicator indicator;
	final TextView titleView;

	PageIndicatorLayoutListener(PageIndicator indicator, TextView titleView) {
		this.indicator = indicator;
		this.titleView = titleView;
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first so later layouts don't repeat this; which removal
		// method is used depends on the platform version.
		if (DeviceInfo.hasJellyBean())
		{
			titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		else 
		{
			titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		titleView.getLayoutParams().height = titleView.getWidth();
        indicator.getLayoutParams().height = titleView.getWidth();
	}
	
}
