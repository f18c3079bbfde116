/*
 * Applies a coupon picked in a single-choice dialog to the order, and asks the activity to
 * recompute it through payOrder only when the choice differs from the current bonusId.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.welvaNex.model2.OrderInfo.BonusOption;

import ideal.pet.BaseApplication;

class CouponSelectListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;

    CouponSelectListener(ShoppingCommitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        dialog.dismiss();
        final AlertDialog alertDialog = (AlertDialog) dialog;
        final ListView listView = alertDialog.getListView();
        // The button index passed in is replaced by the list's checked row, because only the row
        // tells which coupon was picked.
        index = listView.getCheckedItemPosition();
        // position 0 is the entry for using no coupon
        if (index >= 1) {
            // Rows are shifted by one against the option list, so checked row 2 maps to
            // getBonusOptions().get(1).
            final BonusOption option = activity.orderInfo.getBonusOptions().get(index - 1);
            if (option.bonusId != activity.orderInfo.bonusId) {
                activity.orderInfo.bonusId = option.bonusId;
                activity.payOrder(BaseApplication.userId, 5, activity.orderInfo, null);
            }
        } else {
            // The order is recomputed only if a coupon was set before; choosing no coupon again
            // sends nothing.
            if (activity.orderInfo.bonusId != 0) {
                activity.orderInfo.bonusId = 0;
                activity.payOrder(BaseApplication.userId, 5, activity.orderInfo, null);
            }
        }
    }
}
