/*
 * Dialog button handler that starts NewBieActivity from UserSiginActivity, passing the held
 * NewbieInfo as the NewBieData extra, which putExtra accepts only as a Parcelable or Serializable
 * value.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;
import android.content.Intent;

import ideal.pet.personal.ui.signin.NewbieInfo;

class NewBieClickListener implements DialogInterface.OnClickListener {
    final UserSiginActivity activity;
    final NewbieInfo newbieInfo;

    NewBieClickListener(UserSiginActivity activity, NewbieInfo newbieInfo) {
        this.activity = activity;
        this.newbieInfo = newbieInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, NewBieActivity.class);
        intent.putExtra("NewBieData", newbieInfo);
        activity.startActivity(intent);
    }
}
