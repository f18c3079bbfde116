package ideal.pet.discovery.ui;

/**
 * Runnable that passes the title and content to blogManager.getUserOtherInfo when run.
 */
class BlogPersonalRefreshTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String title;
    private final String content;

    BlogPersonalRefreshTask(BlogPersonalActivity activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogManager.getUserOtherInfo(title, content);
    }
}
