package ideal.pet.personal.ui;

import android.content.DialogInterface;

import ideal.pet.BaseApplication;

/**
 * Every button of the dialog triggers sign-in for the current user id.
 */
class SignClickListener implements DialogInterface.OnClickListener {
    final UserSiginActivity activity;

    SignClickListener(UserSiginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.presenter.signIn(BaseApplication.userId);
    }
}
