/*
 * Defers one WeChat binding call to whichever thread runs it. The activity serves as the context
 * for SessionManager.getInstance.
 */
package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

/**
 * Passes its three arguments unchanged and in order to bindWx.
 */
class WeChatBindTask implements Runnable {

    final PersonalInfoActivity activity;

    final String userId;

    final String openId;

    final String unionId;

    WeChatBindTask(PersonalInfoActivity activity, String userId, String openId, String unionId) {
        this.activity = activity;
        this.userId = userId;
        this.openId = openId;
        this.unionId = unionId;
    }

    @Override
    public void run() {
        // Nothing here catches an exception from bindWx, so any it throws reaches the thread that
        // runs this task.
        SessionManager.getInstance(activity)
                .bindWx(userId, openId, unionId);

    }

}
