/*
 * Runnable that calls the activity's userInfoStore.editInfo with its three captured strings and
 * token 3117, on whichever thread runs it.
 */
package ideal.pet.personal.ui;

class BindPhoneTask implements Runnable {

    final PersonalInfoActivity activity;

    final String arg1;

    final String arg2;

    final String arg3;

    BindPhoneTask(PersonalInfoActivity activity, String arg1, String arg2, String arg3) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        activity.userInfoStore
                .editInfo(arg1, arg2, arg3, 3117);
    }

}
