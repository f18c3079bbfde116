package ideal.pet.shopping.ui;

import com.welvaNex.OrderApi;

/**
 * Loads the goods of one order for the comment list.
 */
class OrderGoodsLoadTask implements Runnable {

    final FlowGoodListActivity activity;
    final String orderId;

    OrderGoodsLoadTask(FlowGoodListActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        OrderApi.getInstance(activity).orderGoods(orderId);
    }
}
