/*
 * Runnable that holds the values of one order, including token, bonus id, invoice title and a
 * boolean flag, and on run sends them to OrderApi.newbieOrderPost together with the device id. The
 * device id is read when run executes, not at construction, so the lookup happens on whatever
 * thread runs the task. Every other argument comes from final fields set once in the constructor.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

import ideal.pet.api.AppUtil;

class PayOrderTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String userId;
    final String token;
    final int addressId;
    final int shippingId;
    final int paymentId;
    final int couponId;
    final int bonusId;
    final String remark;
    final int usePoints;
    final int invoiceType;
    final String invoiceTitle;
    final String deliveryTime;
    final String receiverName;
    final String receiverPhone;
    final boolean flag;

    PayOrderTask(ShoppingCommitOrderActivity activity, String userId,
                 String token, int addressId, int shippingId, int paymentId,
                 int couponId, int bonusId, String remark, int usePoints,
                 int invoiceType, String invoiceTitle, String deliveryTime,
                 String receiverName, String receiverPhone, boolean flag) {
        this.activity = activity;
        this.userId = userId;
        this.token = token;
        this.addressId = addressId;
        this.shippingId = shippingId;
        this.paymentId = paymentId;
        this.couponId = couponId;
        this.bonusId = bonusId;
        this.remark = remark;
        this.usePoints = usePoints;
        this.invoiceType = invoiceType;
        this.invoiceTitle = invoiceTitle;
        this.deliveryTime = deliveryTime;
        this.receiverName = receiverName;
        this.receiverPhone = receiverPhone;
        this.flag = flag;
    }

    @Override
    public void run() {
        // AppUtil.getDeviceId receives the activity as its Context, and the result is passed as
        // the last argument of newbieOrderPost.
        String deviceId = AppUtil.getDeviceId(activity);

        OrderApi.getInstance(activity).newbieOrderPost(userId, token,
                addressId, shippingId, paymentId, couponId, bonusId, remark,
                usePoints, invoiceType, invoiceTitle, deliveryTime,
                receiverName, receiverPhone, flag, deviceId);
    }
}
