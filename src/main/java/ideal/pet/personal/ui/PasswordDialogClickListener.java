/*
 * Confirm-button handler for the change-password dialog. It copies both fields into the activity's
 * oldPassword and newPassword, then submits them for BaseApplication.userId when both are present
 * and the new one is long enough.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import ideal.pet.BaseApplication;
import ideal.pet.R;

class PasswordDialogClickListener implements DialogInterface.OnClickListener {

    final PersonalInfoActivity activity;

    PasswordDialogClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.newPassword = activity.newPasswordEdit.getText().toString();
        activity.oldPassword = activity.oldPasswordEdit.getText().toString();
        // If either field is empty nothing happens: no toast and no progress. The copied values
        // stay stored on the activity.
        if (TextUtils.isEmpty(activity.oldPassword) || TextUtils.isEmpty(activity.newPassword)) {

        } else if (activity.newPassword.length() >= 6) {
            activity.showProgress(null);
            activity.submitPassword(BaseApplication.userId, activity.oldPassword,
                    activity.newPassword);
        } else {
            Toast.makeText(activity, R.string.input_password,
                    Toast.LENGTH_SHORT).show();
        }

    }

}
