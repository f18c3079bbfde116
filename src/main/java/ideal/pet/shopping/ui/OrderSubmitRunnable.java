/*
 * Wraps one orderPay call for the given order number, status and remark, so it runs on whichever
 * thread executes the runnable; the three strings are forwarded unchanged.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

class OrderSubmitRunnable implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String orderNo;

    final String status;
    final String remark;

    OrderSubmitRunnable(ShoppingCommitOrderActivity activity, String orderNo, String status, String remark) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.status = status;
        this.remark = remark;
    }

    @Override
    public void run() {
        OrderApi.getInstance(activity).orderPay(orderNo, status, remark);
    }
}
