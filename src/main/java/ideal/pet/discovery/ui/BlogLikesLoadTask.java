/*
 * Runnable that fetches one page of up to 15 likes of a post for the current user, with the page
 * number fixed at construction.
 */
package ideal.pet.discovery.ui;

import ideal.pet.BaseApplication;

class BlogLikesLoadTask implements Runnable {
    final BlogLikesActivity activity;
    final String blogId;
    final int page;

    BlogLikesLoadTask(BlogLikesActivity activity, String id, int p) {
        this.activity = activity;
        blogId = id;
        page = p;
    }

    @Override
    public void run() {
        activity.dataManager.fetchPraises(BaseApplication.userId, blogId, page, 15);
    }
}
