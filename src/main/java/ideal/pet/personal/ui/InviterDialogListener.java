/*
 * Confirm handler for an inviter dialog: it dismisses the dialog and, when the EditText holds
 * text, submits it through PersonalInfoActivity.submitNickname under the field name inviter with
 * the current user id.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import ideal.pet.BaseApplication;

class InviterDialogListener implements DialogInterface.OnClickListener {
    final PersonalInfoActivity activity;
    final EditText inputText;

    InviterDialogListener(PersonalInfoActivity activity, EditText inputText) {
        this.activity = activity;
        this.inputText = inputText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String inviter = inputText.getText().toString();
        // Empty input sends nothing after the dialog is dismissed.
        if (!TextUtils.isEmpty(inviter)) {
            activity.submitNickname(BaseApplication.userId, "inviter", inviter);
        }
    }
}
