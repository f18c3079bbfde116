/*
 * Runnable that, when run, asks OrderApi to change one checkout option of an existing order. The
 * order is identified by its number, and the change by an option id and a new value; the current
 * OrderInfo is passed along.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;
import com.welvaNex.model2.OrderInfo;

class SaveOrderTask implements Runnable {

    final ShoppingCommitOrderActivity activity;
    final String orderNo;
    final int optionId;
    final OrderInfo orderInfo;
    final String value;


    SaveOrderTask(ShoppingCommitOrderActivity activity, String orderNo,
                  int optionId, OrderInfo orderInfo, String value) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.optionId = optionId;
        this.orderInfo = orderInfo;
        this.value = value;
    }

    @Override
    public void run() {
        OrderApi.getInstance(activity).changeCheckoutOption(orderNo, optionId, orderInfo, value);
    }
}
