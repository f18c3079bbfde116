package ideal.pet.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Confirm button of the inviter dialog: sends the typed inviter as the user's "inviter" field.
 * The reply arrives in MainActivity.onResult as 3121.
 */
class InviteConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final EditText edittext;

	InviteConfirmListener(MainActivity activity, EditText edittext) {
		this.activity = activity;
		this.edittext = edittext;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.submitTask("inviter", edittext.getText().toString().trim(), "3121");
	}
}
