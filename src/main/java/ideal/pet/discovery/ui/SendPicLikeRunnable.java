package ideal.pet.discovery.ui;

/**
 * Likes a post: blog id, from, to, the row position and the list type, whose reply comes back as
 * 1861 plus the type.
 */
class SendPicLikeRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final int firstNumber;
    final int secondNumber;

    SendPicLikeRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg, String thirdArg, int firstNumber, int secondNumber) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
    }

    @Override
    public void run() {
        activity.apiManager.sendPraiseWithCount(firstArg, secondArg, thirdArg, firstNumber, secondNumber);
    }
}
