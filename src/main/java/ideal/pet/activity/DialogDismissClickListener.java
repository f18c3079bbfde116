/*
 * Button listener bound to one AlertDialog; a click dismisses exactly that dialog, whichever view
 * it is set on.
 */
package ideal.pet.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Close icon of the bonus dialog: closes it.
 */
class DialogDismissClickListener implements View.OnClickListener {

	final NotificationActivity activity;
	final AlertDialog dialog;

	DialogDismissClickListener(NotificationActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
