package ideal.pet.discovery.ui;

/**
 * Runnable that forwards the captured content to blogEventBus.fetchFosterPets on the activity.
 */
class BlogPersonalLoadTask implements Runnable {
    private final BlogPersonalActivity activity;
    private final String content;

    BlogPersonalLoadTask(BlogPersonalActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        activity.blogEventBus.fetchFosterPets(content);
    }
}
