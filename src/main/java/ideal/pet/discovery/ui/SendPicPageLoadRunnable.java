package ideal.pet.discovery.ui;

import ideal.pet.BaseApplication;

/**
 * Fetches a page of the posts under a label (label, start and end time, page, sort), adding
 * BaseApplication.userId and a fixed page size of 15. The user id is read when the runnable
 * executes, not when it is built.
 */
class SendPicPageLoadRunnable implements Runnable {
    final ActiDetailSendPicActivity activity;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final int count;
    final String lastArg;

    SendPicPageLoadRunnable(ActiDetailSendPicActivity activity, String firstArg, String secondArg, String thirdArg, int count, String lastArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.count = count;
        this.lastArg = lastArg;
    }

    @Override
    public void run() {
        activity.apiManager.fetchBlogsByLabel(firstArg, secondArg, thirdArg, BaseApplication.userId, count, 15, lastArg);
    }
}
