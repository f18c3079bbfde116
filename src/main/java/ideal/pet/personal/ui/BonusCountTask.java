/*
 * Runnable that calls getBonusList on the SessionManager obtained for the held UserBonusActivity,
 * passing key, amount and count in that order, on whichever thread runs it.
 */
package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

class BonusCountTask implements Runnable {
    final UserBonusActivity activity;
    final String key;
    final int amount;
    final int count;

    BonusCountTask(UserBonusActivity activity, String key, int amount, int count) {
        this.activity = activity;
        this.key = key;
        this.amount = amount;
        this.count = count;
    }

    @Override
    public void run() {
        SessionManager.getInstance(activity).getBonusList(key, amount, count);
    }
}
