/*
 * Runnable that asks the fragment's ArticleApi for one page of ten items for the current user,
 * reading pageIndex when it runs rather than when it is created.
 */
package ideal.pet.personal.ui;

import ideal.pet.BaseApplication;

class FetchArticlesTask implements Runnable {
    final ArticleListFragment fragment;

    FetchArticlesTask(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.articleManager.loadCollectList(BaseApplication.userId, fragment.pageIndex, 10);
    }
}
