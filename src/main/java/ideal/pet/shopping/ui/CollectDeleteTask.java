/*
 * Holds a good id and token from construction and passes both to deleteCollect on ShopApi's shared
 * instance when run. run reads no result back.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Calls ShopApi.deleteCollect with goodId and token.
 */
class CollectDeleteTask implements Runnable {

    final GoodDetailFragment fragment;
    final String goodId;
    final String token;


    CollectDeleteTask(GoodDetailFragment fragment, String goodId, String token) {
        this.fragment = fragment;
        this.goodId = goodId;
        this.token = token;
    }

    @Override
    public void run() {
        ShopApi.getInstance().deleteCollect(goodId, token);
    }
}
