package ideal.pet.discovery.ui;

/**
 * Passes its five strings to submitPicture in the order the constructor received them. Reordering
 * the parameters changes which value each position sends.
 */
class SendPicSubmitRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final String fourthArg;
    final String lastArg;

    SendPicSubmitRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg, String thirdArg, String fourthArg, String lastArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.lastArg = lastArg;
    }

    @Override
    public void run() {
        activity.apiManager.submitPicture(firstArg, secondArg, thirdArg, fourthArg, lastArg);
    }
}
