/*
 * Runnable that sends the new nickname for BaseApplication.userId through the activity's
 * userManager. Any exception becomes message 1006 on the activity handler; success posts nothing
 * here.
 */
package ideal.pet.personal.ui;

import ideal.pet.BaseApplication;

class SetNickTask implements Runnable {

    final PersonalInfoActivity activity;

    final String nickname;

    SetNickTask(PersonalInfoActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public void run() {
        try {
            activity.userManager.reviseName(BaseApplication.userId, nickname);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(1006);
        }
    }

}
