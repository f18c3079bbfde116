/*
 * Runnable that passes the key and value unchanged to addBonus on the SessionManager obtained for
 * the held UserBonusActivity, on whichever thread runs it.
 */
package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

class BonusSubmitTask implements Runnable {
    final UserBonusActivity activity;
    final String key;
    final String value;

    BonusSubmitTask(UserBonusActivity activity, String key, String value) {
        this.activity = activity;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SessionManager.getInstance(activity).addBonus(key, value);
    }
}
