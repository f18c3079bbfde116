package ideal.pet.discovery.ui;

/**
 * Fetches one activity (activity id, user id) when the runnable is executed.
 */
class SendPicActivityLoadRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;

    SendPicActivityLoadRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        activity.apiManager.fetchActivity(firstArg, secondArg);
    }
}
