package ideal.pet.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * "I know" button of the bean amount dialog: closes it.
 */
class DialogCloseClickListener implements View.OnClickListener {

	final NotificationActivity activity;
	final AlertDialog dialog;

	DialogCloseClickListener(NotificationActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
