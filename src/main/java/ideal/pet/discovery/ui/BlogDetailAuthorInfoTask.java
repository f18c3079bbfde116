package ideal.pet.discovery.ui;

/**
 * Runnable that asks for the post author's profile as seen by the current user (key: user id,
 * value: author id).
 */
class BlogDetailAuthorInfoTask implements Runnable {
    final BlogDetailActivity activity;
    final String key;
    final String value;

    BlogDetailAuthorInfoTask(BlogDetailActivity activity, String k, String v) {
        this.activity = activity;
        key = k;
        value = v;
    }

    @Override
    public void run() {
        activity.sessionMonitor.getUserOtherInfo(key, value);
    }
}
