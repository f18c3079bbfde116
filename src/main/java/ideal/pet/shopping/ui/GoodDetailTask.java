/*
 * Runnable that, when run, asks the ShopApi singleton for the goods information matching the
 * stored id and name; unlike the OrderApi tasks, it passes no Context.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

class GoodDetailTask implements Runnable {

    final ShoppingGoodDetailActivity activity;
    final String goodId;
    final String goodName;

    GoodDetailTask(ShoppingGoodDetailActivity activity, String goodId,
                   String goodName) {
        this.activity = activity;
        this.goodId = goodId;
        this.goodName = goodName;
    }

    @Override
    public void run() {
        ShopApi.getInstance().getGoodsInfo(goodId, goodName);
    }
}
