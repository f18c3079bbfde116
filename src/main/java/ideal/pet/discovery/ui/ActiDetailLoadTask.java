package ideal.pet.discovery.ui;

/**
 * Runnable that passes title and count to userManager.fetchComments, with a fixed final
 * argument of 10.
 */
class ActiDetailLoadTask implements Runnable {
    private final ActiDetailNormalActivity activity;
    private final String title;
    private final int count;

    ActiDetailLoadTask(ActiDetailNormalActivity activity, String title, int count) {
        this.activity = activity;
        this.title = title;
        this.count = count;
    }

    @Override
    public void run() {
        activity.userManager.fetchComments(title, count, 10);
    }
}
