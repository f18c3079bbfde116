/*
 * Holds a good id and token from construction and passes both to addCollect on ShopApi's shared
 * instance when run. run reads no result back.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Calls ShopApi.addCollect with goodId and token.
 */
class CollectAddTask implements Runnable {

    final GoodDetailFragment fragment;
    final String goodId;
    final String token;

    CollectAddTask(GoodDetailFragment fragment, String goodId,
                   String token) {
        this.fragment = fragment;
        this.goodId = goodId;
        this.token = token;
    }

    @Override
    public void run() {
        ShopApi.getInstance().addCollect(goodId, token);
    }
}
