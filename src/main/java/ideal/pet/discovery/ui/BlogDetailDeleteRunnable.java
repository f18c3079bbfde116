/*
 * Deletes the blog through connectionMonitor, reading blogItem's id when run rather than when
 * built.
 */
package ideal.pet.discovery.ui;

class BlogDetailDeleteRunnable implements Runnable {
    final BlogDetailActivity activity;

    BlogDetailDeleteRunnable(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.connectionMonitor.deleteBlog(activity.blogItem.blogId);
    }
}
