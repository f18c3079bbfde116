package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

/**
 * Passes its three arguments unchanged and in order to bindWx.
 */
class WeChatBindTask implements Runnable {

    final PersonalInfoActivity activity;

    final String arg1;

    final String arg2;

    final String arg3;

    WeChatBindTask(PersonalInfoActivity activity, String arg1, String arg2, String arg3) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        SessionManager.getInstance(activity)
                .bindWx(arg1, arg2, arg3);

    }

}
