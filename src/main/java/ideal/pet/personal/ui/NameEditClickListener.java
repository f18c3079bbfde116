/*
 * Handles the positive button of the name-editing dialog by checking the typed text and, if it is
 * accepted, handing it to the activity for submission.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ToastUtils;

class NameEditClickListener implements DialogInterface.OnClickListener {

    final PersonalInfoActivity activity;

    NameEditClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.phone = activity.nameEdit.getText().toString();
        // Text that passes isValidPhone is refused unless it equals the current user name,
        // ignoring case. Another phone-shaped string shows the format error, while the unchanged
        // user name goes through.
        if (AppUtil.isValidPhone(activity.phone)
                && (!activity.phone.equalsIgnoreCase(activity.userInfo.userName))) {

            ToastUtils.showToast(activity.getApplicationContext(),
                    activity.getString(R.string.update_name_format_errot));
        } else if (!TextUtils.isEmpty(activity.phone)) {
            activity.showProgress(null);
            activity.submitAvatar(activity.phone);
        }
    }

}
