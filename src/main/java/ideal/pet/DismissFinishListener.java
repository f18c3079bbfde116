/*
 * Dismiss listener for the pay result alert. It finishes the activity when asked to, then always
 * notifies OrderApi listeners.
 */
package ideal.pet;

import android.content.DialogInterface;

import com.welvaNex.OrderApi;

class DismissFinishListener implements DialogInterface.OnDismissListener {
    DismissFinishListener(DialogActivity activity, boolean finishOnDismiss){
        this.activity = activity;
        this.finishOnDismiss = finishOnDismiss;
    }

    final DialogActivity activity;
    final boolean finishOnDismiss;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(finishOnDismiss) {
            // Finishing happens before the notification, and the activity is still used as context
            // for OrderApi after that.
            activity.finish();
        }
        OrderApi.getInstance(activity).notifyListeners();
    }
}
