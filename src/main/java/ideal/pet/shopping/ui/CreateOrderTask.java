/*
 * Runnable that carries the values of one order submission, captured at construction, and on run
 * passes them unchanged and in the same order to OrderApi.orderPost. Every field is final, so a
 * task always sends exactly the values it was built with. The activity serves only as the Context
 * for OrderApi.getInstance. Which thread runs the request depends on where the task is posted.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

class CreateOrderTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String userId;
    final int addressId;
    final int shippingId;
    final int paymentId;
    final int couponId;
    final String voucherCode;
    final int usePoints;
    final int invoiceType;
    final String remark;
    final String deliveryTime;
    final String receiverName;
    final String receiverPhone;


    CreateOrderTask(ShoppingCommitOrderActivity activity, String userId,
                    int addressId, int shippingId, int paymentId, int couponId, String voucherCode,
                    int usePoints, int invoiceType, String remark,
                    String deliveryTime, String receiverName, String receiverPhone) {
        this.activity = activity;
        this.userId = userId;
        this.addressId = addressId;
        this.shippingId = shippingId;
        this.paymentId = paymentId;
        this.couponId = couponId;
        this.voucherCode = voucherCode;
        this.usePoints = usePoints;
        this.invoiceType = invoiceType;
        this.remark = remark;
        this.deliveryTime = deliveryTime;
        this.receiverName = receiverName;
        this.receiverPhone = receiverPhone;
    }

    /**
     * Any value that orderPost returns is discarded here.
     */
    @Override
    public void run() {
        OrderApi.getInstance(activity).orderPost(userId, addressId, shippingId,
                paymentId, couponId, voucherCode, usePoints, invoiceType,
                remark, deliveryTime, receiverName, receiverPhone);
    }
}
