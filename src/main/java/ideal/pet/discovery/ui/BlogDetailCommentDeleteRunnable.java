package ideal.pet.discovery.ui;

/**
 * Forwards its three captured strings, unchanged and in order, to connectionMonitor.deleteComment
 * when it runs.
 */
class BlogDetailCommentDeleteRunnable implements Runnable {
    final BlogDetailActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;

    BlogDetailCommentDeleteRunnable(BlogDetailActivity activity, String firstArg, String secondArg, String thirdArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        activity.connectionMonitor.deleteComment(firstArg, secondArg, thirdArg);
    }
}
