package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Calls ShopApi.deleteCollect with goodId and token.
 */
class CartEditTask implements Runnable {

    final GoodDetailFragment fragment;
    final String goodId;
    final String token;


    CartEditTask(GoodDetailFragment fragment, String goodId, String token) {
        this.fragment = fragment;
        this.goodId = goodId;
        this.token = token;
    }

    @Override
    public void run() {
        ShopApi.getInstance().deleteCollect(goodId, token);
    }
}
