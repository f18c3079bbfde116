/*
 * Submits the order when the dialog button is clicked. It passes the newbie goods id, the remark
 * given at construction, and the shipping, payment, points, balance, coupon and invoice fields now
 * on orderInfo. These values are read at click time, so edits made to orderInfo after construction
 * are included.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

import ideal.pet.BaseApplication;

class OrderCommitListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;

    final String remark;

    OrderCommitListener(ShoppingCommitOrderActivity activity, String remark) {
        this.activity = activity;
        this.remark = remark;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.submitOrderWithSurplus(BaseApplication.userId, activity.newbieGoodItem.goodsId, 0, 0,
                activity.orderInfo.shippingId, activity.orderInfo.paymentId, activity.orderInfo.pointsUsed,
                activity.orderInfo.surplusUsed, activity.orderInfo.bonusId, activity.orderInfo.needInv, activity.orderInfo.invType,
                activity.orderInfo.invPayee, activity.orderInfo.invContent,
                remark, true);
    }
}
