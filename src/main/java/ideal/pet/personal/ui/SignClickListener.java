package ideal.pet.personal.ui;

import android.content.DialogInterface;

import ideal.pet.BaseApplication;

/**
 * Gives up the newbie offer, then signs in for the current user id.
 */
class SignClickListener implements DialogInterface.OnClickListener {
    final UserSiginActivity activity;

    SignClickListener(UserSiginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.presenter.reportAction(BaseApplication.userId);
    }
}
