package ideal.pet.discovery.ui;

/**
 * Passes four strings and a type to sendComment in constructor order. The strings are
 * positional, so their order must match the call.
 */
class BlogDetailSubmitRunnable implements Runnable {
    final BlogDetailActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final String fourthArg;
    final int type;

    BlogDetailSubmitRunnable(BlogDetailActivity activity, String firstArg, String secondArg, String thirdArg, String fourthArg, int type) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.type = type;
    }

    @Override
    public void run() {
        activity.connectionMonitor.sendComment(firstArg, secondArg, thirdArg, fourthArg, type);
    }
}
