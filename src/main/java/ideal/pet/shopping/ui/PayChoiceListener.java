/*
 * Dialog button handler that starts payment for one order. It closes the dialog, asks the activity
 * for payment info on a channel chosen from the order's payment id, then logs "payordernow".
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;

class PayChoiceListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;
    final String orderNo;

    PayChoiceListener(ShoppingCommitOrderActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Payment id 5 selects "weixin3"; every other id falls back to "alipay_mobile".
        if (activity.orderInfo.paymentId == 5) {
            activity.requestPayInfo(BaseApplication.userId, orderNo, "weixin3");
        } else {
            activity.requestPayInfo(BaseApplication.userId, orderNo,
                    "alipay_mobile");
        }

        Analytics.onEvent(activity, "payordernow");
    }
}
