package ideal.pet.discovery.ui;

/**
 * Runnable that forwards the captured content to blogRequest.getFootprint on the activity.
 */
class BlogPersonalFootprintTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String content;

    BlogPersonalFootprintTask(BlogPersonalActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogRequest.getFootprint(content);
    }
}
