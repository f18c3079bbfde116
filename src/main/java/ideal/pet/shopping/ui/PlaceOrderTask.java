/*
 * Runnable that captures the checkout choices for one order and, when run, forwards them unchanged
 * to OrderApi.checkout. Compared with CreateOrderTask, it sends a bonus id and an invoice title
 * instead of a voucher code and receiver details. The activity only supplies the Context for
 * OrderApi.getInstance.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

class PlaceOrderTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String userId;
    final int addressId;
    final int shippingId;
    final int paymentId;
    final int couponId;
    final int bonusId;
    final int usePoints;
    final int invoiceType;
    final String remark;
    final String deliveryTime;
    final String invoiceTitle;

    PlaceOrderTask(ShoppingCommitOrderActivity activity, String userId,
                   int addressId, int shippingId, int paymentId, int couponId, int bonusId,
                   int usePoints, int invoiceType, String remark,
                   String deliveryTime, String invoiceTitle) {
        this.activity = activity;
        this.userId = userId;
        this.addressId = addressId;
        this.shippingId = shippingId;
        this.paymentId = paymentId;
        this.couponId = couponId;
        this.bonusId = bonusId;
        this.usePoints = usePoints;
        this.invoiceType = invoiceType;
        this.remark = remark;
        this.deliveryTime = deliveryTime;
        this.invoiceTitle = invoiceTitle;
    }

    @Override
    public void run() {
        // The argument order must match the checkout signature. Several ints sit side by side, so
        // a swap would still compile and send the wrong ids.
        OrderApi.getInstance(activity).checkout(userId, addressId, shippingId,
                paymentId, couponId, bonusId, usePoints, invoiceType, remark,
                deliveryTime, invoiceTitle);
    }
}
