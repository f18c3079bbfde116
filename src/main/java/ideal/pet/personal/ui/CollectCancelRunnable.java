/*
 * Carries a user id and a collection record id into a background task that asks the shop API to
 * delete that entry; run itself returns nothing.
 */
package ideal.pet.personal.ui;

import com.welvaNex.ShopApi;

// Runnable class for Cancel Collection Task
class CollectCancelRunnable implements Runnable {
    final String text; //uid
    final String goodsId;

    CollectCancelRunnable(GoodsCollectFragment goodscollectfragment, String uId, String s)
    {
        fragment = goodscollectfragment;
        text = uId;
        goodsId = s;
    }

    @Override
    public void run()
    {
        ShopApi.getInstance().deleteCollect(text, goodsId);
    }

    final GoodsCollectFragment fragment;
}
