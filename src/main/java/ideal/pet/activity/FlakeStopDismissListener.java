/*
 * Ties the falling-bean animation to its dialog's lifetime: every dismissal of that dialog,
 * however it happens, pauses the FlakeView.
 */
package ideal.pet.activity;

import android.content.DialogInterface;

import ideal.view.flake.FlakeView;

/**
 * Stops the falling beans when their dialog closes.
 */
class FlakeStopDismissListener implements DialogInterface.OnDismissListener {

	final NotificationActivity activity;
	final FlakeView flakeView;

	FlakeStopDismissListener(NotificationActivity activity, FlakeView flakeView) {
		this.activity = activity;
		this.flakeView = flakeView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		flakeView.pause();
	}
}
