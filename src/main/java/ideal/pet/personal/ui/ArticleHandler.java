/*
 * Applies article-list results to ArticleListFragment on the thread that owns this handler,
 * choosing by msg.what: 1 marks a failed load, 2 appends a later page, 3 replaces the list with
 * page 1, and 4 only ends the refresh spinner.
 */
package ideal.pet.personal.ui;

import android.os.Handler;
import android.os.Message;

import ideal.pet.model.Article;

import java.util.ArrayList;

class ArticleHandler extends Handler {
    final ArticleListFragment fragment;

    ArticleHandler(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.hideLoading();
                // A failed load undoes the increment made by pull-up, so the next pull-up asks for
                // the same page again; page 1 is never decremented below 1.
                if (fragment.pageIndex > 1) {
                    fragment.pageIndex--;
                }
                fragment.listView.onRefreshComplete();
                break;
            case 2:
                ArrayList<Article> newArticles = new ArrayList<Article>();
                // msg.obj must hold an ArrayList of Article; the unchecked cast throws
                // ClassCastException at this line if it does not.
                newArticles = (ArrayList<Article>) msg.obj;
                fragment.articles.addAll(newArticles);
                fragment.listView.onRefreshComplete();
                fragment.adapter.notifyDataSetChanged();
                break;
            // Case 3 is sent only for page 1, so the old items are cleared before the fresh page
            // is added, and the loading layout is hidden.
            case 3:
                fragment.hideLoading();
                ArrayList<Article> refreshArticles = (ArrayList<Article>) msg.obj;
                fragment.articles.clear();
                fragment.articles.addAll(refreshArticles);
                fragment.listView.onRefreshComplete();
                fragment.adapter.notifyDataSetChanged();
                break;
            // Sent when pull-up passes the last page; only the spinner is stopped and the list is
            // left as it is.
            case 4:
                fragment.listView.onRefreshComplete();
                break;
            default:
                break;
        }
    }
}
