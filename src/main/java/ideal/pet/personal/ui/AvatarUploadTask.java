package ideal.pet.personal.ui;

import ideal.pet.BaseApplication;

/**
 * Uploads the avatar image at the given path for the current user on whatever thread runs it.
 */
class AvatarUploadTask implements Runnable {
    final PersonalInfoActivity activity;
    final String path;

    AvatarUploadTask(PersonalInfoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            activity.userManager.uploadAvatar(path, BaseApplication.getCurrentUser().getUserId());
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(1002);
        }
    }
}
