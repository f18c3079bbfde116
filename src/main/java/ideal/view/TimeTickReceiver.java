package ideal.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings ShoppingArea's countdown up to date when the minute ticks or the clock or time zone
 * changes.
 */
class TimeTickReceiver extends BroadcastReceiver {

	final ShoppingArea area;

	TimeTickReceiver(ShoppingArea area) {
		this.area = area;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		area.updateCountdown();
		area.refreshPromoteText();
	}
}
