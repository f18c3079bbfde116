/*
 * Fixes the good id and count at construction and passes both to getRelatedGoods when run, reading
 * no result back.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Requests up to count related goods for goodId.
 */
class RelatedGoodsLoadTask implements Runnable {

    final GoodDetailFragment fragment;
    final String goodId;
    final int count;


    RelatedGoodsLoadTask(GoodDetailFragment fragment, String goodId,
                  int count) {
        this.fragment = fragment;
        this.goodId = goodId;
        this.count = count;
    }

    @Override
    public void run() {
        ShopApi.getInstance().getRelatedGoods(goodId, count);
    }
}
