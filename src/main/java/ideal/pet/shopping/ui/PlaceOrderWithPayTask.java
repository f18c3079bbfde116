/*
 * Runnable that captures one order's checkout values, including token, delivery type, receiver
 * name and a boolean flag, and on run passes them to OrderApi.newbieCheckout. The fields are final
 * and set once in the constructor, so the task always sends the values it was created with.
 * Compared with PayOrderTask, it sends a delivery type but no delivery time, receiver phone or
 * device id.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

class PlaceOrderWithPayTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String userId;
    final String token;
    final int addressId;
    final int shippingId;
    final int paymentId;
    final int couponId;
    final int bonusId;
    final int usePoints;
    final int invoiceType;
    final int deliveryType;
    final String remark;
    final String invoiceTitle;
    final String receiverName;
    final boolean flag;

    PlaceOrderWithPayTask(ShoppingCommitOrderActivity activity, String userId,
                          String token, int addressId, int shippingId, int paymentId, int couponId,
                          int bonusId, int usePoints, int invoiceType, int deliveryType,
                          String remark, String invoiceTitle, String receiverName,
                          boolean flag) {
        this.activity = activity;
        this.userId = userId;
        this.token = token;
        this.addressId = addressId;
        this.shippingId = shippingId;
        this.paymentId = paymentId;
        this.couponId = couponId;
        this.bonusId = bonusId;
        this.usePoints = usePoints;
        this.invoiceType = invoiceType;
        this.deliveryType = deliveryType;
        this.remark = remark;
        this.invoiceTitle = invoiceTitle;
        this.receiverName = receiverName;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The adjacent int arguments would compile in any order, so they must be kept in line with
        // newbieCheckout's parameter list by hand.
        OrderApi.getInstance(activity).newbieCheckout(userId, token, addressId,
                shippingId, paymentId, couponId, bonusId, usePoints,
                invoiceType, deliveryType, remark, invoiceTitle, receiverName,
                flag);
    }
}
