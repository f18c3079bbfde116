/*
 * Applies a shipping or payment choice from a single-choice dialog to the order, and triggers a
 * recompute only when the chosen id differs from the current one. The type given at construction
 * picks the list: 1 for shippingOptions, 2 for paymentOptions, and any other value does nothing.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.welvaNex.model2.OrderInfo.PaymentOption;
import com.welvaNex.model2.OrderInfo.ShippingOption;

import ideal.pet.BaseApplication;

class OrderOptionSelectListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;
    final int type;

    OrderOptionSelectListener(ShoppingCommitOrderActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        AlertDialog alertDialog = (AlertDialog) dialog;
        final ListView listView = alertDialog.getListView();
        // The checked row indexes the option list directly, with no offset, unlike the coupon
        // dialog, where row 0 means no coupon.
        int index = listView.getCheckedItemPosition();
        if (type == 1) {
            final ShippingOption option = (ShippingOption) activity.shippingOptions.get(index);
            if (option.shippingId != activity.orderInfo.shippingId) {
                activity.orderInfo.shippingId = option.shippingId;
                // type is forwarded as the payOrder type, so shipping changes are sent with 1 and
                // payment changes with 2.
                activity.payOrder(BaseApplication.userId, type, activity.orderInfo, null);
            }
        } else if (type == 2) {
            final PaymentOption option = (PaymentOption) activity.paymentOptions.get(index);
            if (option.payId != activity.orderInfo.paymentId) {
                activity.orderInfo.paymentId = option.payId;
                // Newbie orders are submitted again through submitNewbieOrderWithItem with the
                // newbie goods id, instead of through payOrder.
                if (activity.isNewbie) {
                    activity.submitNewbieOrderWithItem(BaseApplication.userId, activity.newbieGoodItem.goodsId, 0, type, activity.orderInfo, null, true);
                } else {
                    activity.payOrder(BaseApplication.userId, type, activity.orderInfo, null);
                }
            }
        }
    }
}
