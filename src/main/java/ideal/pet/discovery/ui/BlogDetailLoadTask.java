package ideal.pet.discovery.ui;

import ideal.pet.BaseApplication;

/**
 * Runnable that fetches the first page of 10 likes of the post.
 */
class BlogDetailLoadTask implements Runnable {
    final BlogDetailActivity activity;
    final String blogId;

    BlogDetailLoadTask(BlogDetailActivity activity, String id) {
        this.activity = activity;
        blogId = id;
    }

    @Override
    public void run() {
        activity.connectionMonitor.fetchPraises(BaseApplication.userId, blogId, 1, 10);
    }
}
