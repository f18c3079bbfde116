package ideal.pet.discovery.ui;

/**
 * Runnable that stores one key/value pair in the activity's session monitor.
 */
class BlogDetailCommentTask implements Runnable {
    final BlogDetailActivity activity;
    final String key;
    final String value;

    BlogDetailCommentTask(BlogDetailActivity activity, String k, String v) {
        this.activity = activity;
        key = k;
        value = v;
    }

    @Override
    public void run() {
        activity.sessionMonitor.setSessionValue(key, value);
    }
}
