package ideal.pet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.R;

/**
 * Runs on the UI thread when the account is signed in elsewhere: the chat session is closed and
 * the tip is shown; its button leaves for the login screen.
 */
class AliasDialogTask implements Runnable {

	final MainActivity activity;
	final String text;

	AliasDialogTask(MainActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		activity.isConflict = true;
		BaseApplication.getInstance().logout(null);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.tips)
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
						activity.startActivity(new Intent(activity, UserLoginActivity.class));
					}
				})
				.create().show();
	}
}
