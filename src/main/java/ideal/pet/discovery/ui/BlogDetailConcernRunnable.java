package ideal.pet.discovery.ui;

class BlogDetailConcernRunnable implements Runnable {
    final BlogDetailActivity activity;
    final String firstArg;
    final String secondArg;

    BlogDetailConcernRunnable(BlogDetailActivity activity, String firstArg, String secondArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        // Calls sessionMonitor.postConcern with the two captured strings, in the order given.
        activity.sessionMonitor.postConcern(firstArg, secondArg);
    }
}
