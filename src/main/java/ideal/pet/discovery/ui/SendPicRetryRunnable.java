package ideal.pet.discovery.ui;

/**
 * Bundles three strings and two ints for retryPicture. The ints keep constructor order, so
 * swapping firstNumber and secondNumber changes the call.
 */
class SendPicRetryRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final int firstNumber;
    final int secondNumber;

    SendPicRetryRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg, String thirdArg, int firstNumber, int secondNumber) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
    }

    @Override
    public void run() {
        activity.apiManager.retryPicture(firstArg, secondArg, thirdArg, firstNumber, secondNumber);
    }
}
