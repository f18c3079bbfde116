/*
 * Runs one collection-list fetch in a background task, passing the user id, the page number the
 * fragment gives as start, and the page size as count.
 */
package ideal.pet.personal.ui;

import com.welvaNex.ShopApi;

// Runnable class for Collection data Loading Task
class CollectLoadRunnable implements Runnable {
    final String text;
    final int count;
    final int start;

    CollectLoadRunnable(GoodsCollectFragment goodscollectfragment, String s, int i, int j)
    {
        fragment = goodscollectfragment;
        text = s;
        start = i;
        count = j;
    }

    @Override
    public void run()
    {
        ShopApi.getInstance().getCollectList(text, start, count);
    }

    final GoodsCollectFragment fragment;
}
