/*
 * Dialog button handler for declining payment: it closes the dialog, logs the "cancel_payordernow"
 * analytics event, then has the shared OrderApi instance notify its registered listeners.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

import com.welvaNex.OrderApi;
import com.stats.agent.Analytics;

class CancelPayListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;

    CancelPayListener(ShoppingCommitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Analytics.onEvent(activity, "cancel_payordernow");
        OrderApi.getInstance(activity).notifyListeners();
    }
}
