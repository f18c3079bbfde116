package ideal.pet.discovery.ui;

/**
 * Records a browse of the activity and asks for its counts: activity id, type, label, start and
 * end time, in the order the constructor received them.
 */
class SendPicBrowseRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final String fourthArg;
    final String lastArg;

    SendPicBrowseRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg, String thirdArg, String fourthArg, String lastArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.lastArg = lastArg;
    }

    @Override
    public void run() {
        activity.apiManager.browseActivity(firstArg, secondArg, thirdArg, fourthArg, lastArg);
    }
}
