package ideal.pet.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the inviter dialog: closes it and sends nothing.
 */
class DismissListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	DismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
