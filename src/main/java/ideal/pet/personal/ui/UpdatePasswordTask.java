/*
 * Runnable that passes the user id and the old and new passwords to userInfoStore.editPassword,
 * posting message 1008 to the activity handler on any exception.
 */
package ideal.pet.personal.ui;

class UpdatePasswordTask implements Runnable {

    final PersonalInfoActivity activity;

    final String userId;

    final String oldPassword;

    final String newPassword;

    /**
     * Arguments map in order: arg1 to userId, arg2 to oldPassword, arg3 to newPassword.
     * oldPassword may be null.
     */
    UpdatePasswordTask(PersonalInfoActivity activity, String arg1, String arg2, String arg3) {
        this.activity = activity;
        this.userId = arg1;
        this.oldPassword = arg2;
        this.newPassword = arg3;
    }

    @Override
    public void run() {
        try {
            activity.userInfoStore.editPassword(userId, oldPassword, newPassword);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(1008);
        }
    }

}
