/*
 * Handles the confirm button of the logout dialog. It starts the chat SDK logout and unbinds the
 * user's push alias. It then clears the current user and user id, deletes the local pet database
 * file and ends the session. Last, it restarts the app's launch activity with CLEAR_TOP.
 */
package ideal.pet.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.welvaNex.SessionManager;
import com.easemob.EMCallBack;
import com.igexin.sdk.PushManager;

import ideal.pet.BaseApplication;
import ideal.pet.api.PetInfoStore;

class LogoutClickListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity activity;
	
	LogoutClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The callbacks are empty. The steps below run at once, without waiting for logout to
		// finish.
		BaseApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});
		// The alias is built from BaseApplication.userId, so it must be read here, before
		// setUserId(null) below clears it.
		PushManager.getInstance().unBindAlias(activity, "examplepet_user_" + BaseApplication.userId, false);

		BaseApplication.setCurrentUser(null);
		BaseApplication.setUserId(null);
		PetInfoStore.getInstance(activity).deleteDatabaseFile();

		SessionManager.getInstance(activity).logout();
		
		// The launch intent of this same package is used, so the user lands back on the app's
		// entry screen.
		Intent intent = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

	}

}
