/*
 * Runnable that passes its key to fetchTask on the NotificationApi singleton on whichever thread
 * runs it; the held UserTaskActivity is not read.
 */
package ideal.pet.personal.ui;

import ideal.pet.api.NotificationApi;

class UserTaskRunnable implements Runnable {
    final UserTaskActivity activity;
    final String key;

    UserTaskRunnable(UserTaskActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        NotificationApi.getInstance().fetchTask(key);
    }
}
