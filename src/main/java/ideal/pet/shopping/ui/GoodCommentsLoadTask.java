/*
 * Fixes the good, page and page size when built, so the request that run makes uses those values
 * even if the screen moves on meanwhile. run reads nothing back from getComments.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

/**
 * Requests one page of comments, pageSize entries, for goodId.
 */
class GoodCommentsLoadTask implements Runnable {

    final GoodDetailFragment fragment;
    final String goodId;
    final int page;
    final int pageSize;


    GoodCommentsLoadTask(GoodDetailFragment fragment, String goodId, int page,
                   int pageSize) {
        this.fragment = fragment;
        this.goodId = goodId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        ShopApi.getInstance().getComments(goodId, page, pageSize);
    }
}
