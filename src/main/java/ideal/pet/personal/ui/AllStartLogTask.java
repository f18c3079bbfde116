/*
 * Carries a key and two integers into a Runnable whose run passes them unchanged, in order, to
 * fetchAllStarts on the NotificationApi singleton, on whichever thread executes it.
 */
package ideal.pet.personal.ui;

import ideal.pet.api.NotificationApi;

class AllStartLogTask implements Runnable {
    final AllStartLogActivity activity;
    final String key;
    final int arg1;
    final int arg2;

    AllStartLogTask(AllStartLogActivity activity, String key, int arg1, int arg2) {
        this.activity = activity;
        this.key = key;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        NotificationApi.getInstance().fetchAllStarts(key, arg1, arg2);
    }
}
