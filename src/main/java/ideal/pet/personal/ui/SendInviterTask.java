package ideal.pet.personal.ui;

import ideal.pet.BaseApplication;

/**
 * Uploads the avatar image at the given path for the current user on whatever thread runs it.
 */
class SendInviterTask implements Runnable {
    final PersonalInfoActivity activity;
    final String inviter;

    SendInviterTask(PersonalInfoActivity activity, String inviter) {
        this.activity = activity;
        this.inviter = inviter;
    }

    @Override
    public void run() {
        try {
            activity.userManager.uploadAvatar(inviter, BaseApplication.getCurrentUser().getUserId());
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(1002);
        }
    }
}
