package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Asks how many of the shown good are in stock with the chosen specs.
 */
class InventoryCheckTask implements Runnable {

    final Add2ShoppingCartActivity activity;
    final String specs;

    InventoryCheckTask(Add2ShoppingCartActivity activity, String specs) {
        this.activity = activity;
        this.specs = specs;
    }

    @Override
    public void run() {
        ShopApi.getInstance().getInventory(activity.goodDetail.goodsId, specs);
    }
}
