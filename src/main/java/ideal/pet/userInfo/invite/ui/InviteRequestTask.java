/*
 * Runnable that asks NotificationApi to fetch invite data for one user; run returns nothing, and
 * InviteActivity expects the answer through its NotificationApi listener callback.
 */
package ideal.pet.userInfo.invite.ui;

import ideal.pet.api.NotificationApi;

class InviteRequestTask implements Runnable {
    final InviteActivity activity;
    final String userId;

    InviteRequestTask(InviteActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void run() {
        NotificationApi.getInstance().fetchInviteInfo(userId);
    }
}
