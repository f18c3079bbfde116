package ideal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Ticks ShoppingArea's promotion countdown: message 555 updates the text and posts the next tick
 * after the area's refresh interval, until the promotion has ended.
 */
class ShoppingAreaHandler extends Handler {

	private final WeakReference<ShoppingArea> areaRef;
	final Context context;

	ShoppingAreaHandler(ShoppingArea area, Context context) {
		this.areaRef = new WeakReference<ShoppingArea>(area);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ShoppingArea area = areaRef.get();
		if (area != null && msg.what == 555) {
			boolean running = area.updateCountdown();
			area.refreshPromoteText();
			if (running) {
				sendEmptyMessageDelayed(555, area.refreshInterval);
			}
		}
	}
}
