package ideal.pet.discovery.ui;

import ideal.pet.BaseApplication;

/**
 * Runnable that fetches the first page of 10 comments for the current user.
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
        activity.connectionMonitor.fetchComments(BaseApplication.userId, blogId, 1, 10);
    }
}
