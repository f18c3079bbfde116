package ideal.pet.shopping.ui;

import com.welvaNex.CartApi;
import com.welvaNex.TokenStore;

import ideal.pet.BaseApplication;

/**
 * Adds num of one good, with the chosen specs (null for none), to the user's cart.
 */
class AddToCartRunnable implements Runnable {

    final Add2ShoppingCartActivity activity;
    final String goodsId;
    final int num;
    final String specs;

    AddToCartRunnable(Add2ShoppingCartActivity activity, String goodsId, int num, String specs) {
        this.activity = activity;
        this.goodsId = goodsId;
        this.num = num;
        this.specs = specs;
    }

    @Override
    public void run() {
        String token = TokenStore.getInstance(activity).getToken();
        CartApi.getInstance(activity).addToCart(BaseApplication.userId, token, goodsId, num, specs, null);
    }
}
