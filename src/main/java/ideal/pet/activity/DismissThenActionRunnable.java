package ideal.pet.activity;

import android.support.v7.app.AlertDialog;

/**
 * Ends the falling-beans dialog and then shows how many beans were received.
 */
class DismissThenActionRunnable implements Runnable {

	final NotificationActivity activity;
	final AlertDialog dialog;
	final String beans;

	DismissThenActionRunnable(NotificationActivity activity, AlertDialog dialog, String beans) {
		this.activity = activity;
		this.dialog = dialog;
		this.beans = beans;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		dialog.dismiss();
		activity.showMoneyDialog(beans);
	}
}
