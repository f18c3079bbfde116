/*
 * Holds the arguments of one page request and, when TaskExecutor runs it, asks ShopApi for that
 * page; the response reaches CommentListFragment through its ResultCallback registration, not
 * through this task.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

class CommentLoadTask implements Runnable {
    final CommentListFragment fragment;
    final String goodId;
    final int page;
    final int pageSize;

    CommentLoadTask(CommentListFragment commentListFragment, String goodId, int page, int pageSize) {
        this.fragment = commentListFragment;
        this.goodId = goodId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        ShopApi.getInstance().getComments(this.goodId, this.page, this.pageSize);
    }
}
