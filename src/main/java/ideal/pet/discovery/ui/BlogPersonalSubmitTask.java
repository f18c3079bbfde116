package ideal.pet.discovery.ui;

/**
 * Runnable that hands the captured title and content to blogManager.postConcern on the activity.
 */
class BlogPersonalSubmitTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String title;
    private final String content;

    BlogPersonalSubmitTask(BlogPersonalActivity activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogManager.postConcern(title, content);
    }
}
