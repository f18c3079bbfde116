/*
 * Asks the activity's connectionMonitor for comments on the captured content and position, passing
 * a constant 10 third, on whichever thread runs it.
 */
package ideal.pet.discovery.ui;

class BlogDetailCommentRunnable implements Runnable {
    final BlogDetailActivity activity;
    final String content;
    final int position;

    BlogDetailCommentRunnable(BlogDetailActivity activity, String content, int position) {
        this.activity = activity;
        this.content = content;
        this.position = position;
    }

    @Override
    public void run() {
        activity.connectionMonitor.fetchComments(content, position, 10);
    }
}
