/*
 * Confirm-button handler for a single-field password dialog. It closes the dialog, then submits
 * the typed text as the new password for BaseApplication.userId with a null old password.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import ideal.pet.BaseApplication;
import ideal.pet.R;

class PasswordConfirmClickListener implements DialogInterface.OnClickListener {

    final PersonalInfoActivity activity;

    final EditText text;

    PasswordConfirmClickListener(PersonalInfoActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String password = text.getText().toString();
        // Empty input does nothing, and because the dialog is already dismissed the user must
        // reopen it.
        if (TextUtils.isEmpty(password)) {

        } else if (password.length() >= 6) {
            activity.showProgress(null);
            activity.submitPassword(BaseApplication.userId, null, password);
        } else {
            Toast.makeText(activity, R.string.input_password,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
