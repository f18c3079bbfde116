/*
 * Dialog button handler that hands the held NewbieInfo back to
 * UserSiginActivity.showMessageDialog, leaving the activity to decide which dialog follows; it
 * starts no work of its own.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;

import ideal.pet.personal.ui.signin.NewbieInfo;

class SignRecordClickListener implements DialogInterface.OnClickListener {
    final UserSiginActivity activity;
    final NewbieInfo newbieInfo;

    SignRecordClickListener(UserSiginActivity activity, NewbieInfo newbieInfo) {
        this.activity = activity;
        this.newbieInfo = newbieInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showMessageDialog(newbieInfo);
    }
}
