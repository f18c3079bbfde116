package ideal.pet.discovery.ui;

/**
 * Runnable that passes the title and content to blogRequest.updateBackground when run.
 */
class BlogPersonalNotifyTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String title;
    private final String content;

    BlogPersonalNotifyTask(BlogPersonalActivity activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogRequest.updateBackground(title, content);
    }
}
