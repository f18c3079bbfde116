package ideal.pet.discovery.ui;

/**
 * Runnable that passes the captured title and content to blogManager.deleteConcern when run.
 */
class BlogPersonalRemoveTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String title;
    private final String content;

    BlogPersonalRemoveTask(BlogPersonalActivity activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogManager.deleteConcern(title, content);
    }
}
