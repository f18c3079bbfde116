package ideal.pet.discovery.ui;

/**
 * Runnable that sends a like of the post: id is the post, text the user who likes it, replyTo its
 * author.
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
        activity.connectionMonitor.sendPraise(id, text, replyTo);
    }
}
