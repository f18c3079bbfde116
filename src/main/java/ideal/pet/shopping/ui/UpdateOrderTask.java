/*
 * Runnable that, when run, sends a change to an existing order through
 * OrderApi.changeNewbieOption. It passes the order number, user id, address and shipping ids, the
 * current OrderInfo, a remark and a boolean flag, all fixed at construction.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;
import com.welvaNex.model2.OrderInfo;

class UpdateOrderTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String orderNo;
    final String userId;
    final int addressId;
    final int shippingId;
    final OrderInfo orderInfo;
    final String remark;
    final boolean flag;

    UpdateOrderTask(ShoppingCommitOrderActivity activity, String orderNo,
                    String userId, int addressId, int shippingId,
                    OrderInfo orderInfo, String remark, boolean flag) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.userId = userId;
        this.addressId = addressId;
        this.shippingId = shippingId;
        this.orderInfo = orderInfo;
        this.remark = remark;
        this.flag = flag;
    }

    @Override
    public void run() {
        OrderApi.getInstance(activity).changeNewbieOption(orderNo, userId,
                addressId, shippingId, orderInfo, remark, flag);
    }
}
