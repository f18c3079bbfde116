/*
 * Runnable that passes its key to fetchTask on the NotificationApi singleton on whichever thread
 * runs it.
 */
package ideal.pet.personal.ui;

import ideal.pet.api.NotificationApi;

class UserLevelTask implements Runnable {
    final UserOwnLevelActivity activity;
    final String key;

    UserLevelTask(UserOwnLevelActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        NotificationApi.getInstance().fetchTask(key);
    }
}
