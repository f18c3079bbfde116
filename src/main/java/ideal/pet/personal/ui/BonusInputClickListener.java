/*
 * Confirm handler for a dialog whose layout holds an EditText with id edittext: it closes the
 * dialog, reads the typed text and, if there is any, shows UserBonusActivity's progress dialog and
 * calls addBonus with the current user id.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ideal.pet.BaseApplication;
import ideal.pet.R;

class BonusInputClickListener implements DialogInterface.OnClickListener {
    final UserBonusActivity activity;
    final View dialogView;

    BonusInputClickListener(UserBonusActivity activity, View dialogView) {
        this.activity = activity;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EditText valueText = (EditText) dialogView.findViewById(R.id.edittext);
        String value = valueText.getText().toString();
        // Empty input only closes the dialog; neither the progress dialog nor a request follows.
        if (!TextUtils.isEmpty(value)) {
            activity.showProgressDialog();
            activity.addBonus(BaseApplication.userId, value);
        }
    }
}
