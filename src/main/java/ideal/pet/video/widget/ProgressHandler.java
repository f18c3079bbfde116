/*
 * Repaints a ProgressView from the message queue, reading and flipping the view's shared flags so
 * its cursor blinks while the view is attached.
 */
package ideal.pet.video.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 进度条Handler
 */
class ProgressHandler extends Handler {
	final ProgressView view;

	ProgressHandler(ProgressView view) {
		this.view = view;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		// Blink tick: redraw, flip the cursor, and queue the next tick 300 ms later unless the
		// view has been detached.
		case 0:
			view.invalidate();
			view.cursorVisible = !view.cursorVisible;
			if (!view.detached)
				sendEmptyMessageDelayed(0, 300);
			break;
		// Redraw once; while the view reports recording, start a blink tick 50 ms later.
		case 1:
			view.invalidate();
			if (view.recording)
				sendEmptyMessageDelayed(0, 50);
			break;
		}
		super.dispatchMessage(msg);
	}
}
