/*
 * Redraws PromoteGoodView's time once a second. The handler holds the view only weakly, so a
 * pending tick does not keep a discarded view alive.
 */
package ideal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Ticks PromoteGoodView's countdown: message 555 redraws the remaining time once a second.
 */
class PromoteHandler extends Handler {

	private final WeakReference<PromoteGoodView> viewRef;
	final Context context;

	PromoteHandler(PromoteGoodView view, Context context) {
		this.viewRef = new WeakReference<PromoteGoodView>(view);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		PromoteGoodView view = viewRef.get();
		// A collected view or any other message ends the chain, because nothing is posted again.
		if (view != null && msg.what == 555) {
			view.updateTimeText();
			view.invalidate();
			// Only a 555 handled here posts the next one, so the first tick must be sent from
			// outside.
			sendEmptyMessageDelayed(555, 1000);
		}
	}
}
