package ideal.pet.discovery.ui;

/**
 * Runnable that posts a comment. replyTo is passed through as given.
 */
class BlogDetailPostTask implements Runnable {
    final BlogDetailActivity activity;
    final String id;
    final String text;
    final String replyTo;

    BlogDetailPostTask(BlogDetailActivity activity, String i, String txt, String reply) {
        this.activity = activity;
        id = i;
        text = txt;
        replyTo = reply;
    }

    @Override
    public void run() {
        activity.connectionMonitor.postComment(id, text, replyTo);
    }
}
