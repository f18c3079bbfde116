package ideal.pet.discovery.ui;

/**
 * Captures an activity id and its owner's id and passes them, unchanged and in order, to the
 * activity's userManager.fetchActivity when run.
 */
class NormalDetailPostRunnable implements Runnable {
    final ActiDetailNormalActivity activity;
    final String firstArg;
    final String secondArg;

    NormalDetailPostRunnable(ActiDetailNormalActivity activity, String firstArg, String secondArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        activity.userManager.fetchActivity(firstArg, secondArg);
    }
}
