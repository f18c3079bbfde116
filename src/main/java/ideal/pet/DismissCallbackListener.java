/*
 * Dismiss listener for the red-packet dialog. It notifies OrderApi listeners only when the refresh
 * flag given at construction is true.
 */
package ideal.pet;

import android.content.DialogInterface;

import com.welvaNex.OrderApi;

class DismissCallbackListener implements DialogInterface.OnDismissListener {
    DismissCallbackListener(DialogActivity activity, boolean refreshOnDismiss){
        this.activity = activity;
        this.refreshOnDismiss = refreshOnDismiss;
    }

    final DialogActivity activity;
    final boolean refreshOnDismiss;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(refreshOnDismiss) {
            // Uses the activity as context to get the OrderApi instance.
            OrderApi.getInstance(activity).notifyListeners();
        }
    }
}
