/*
 * Runnable that, when run, passes the key and both integers unchanged to getIntegralLog on the
 * SessionManager obtained for the held BeanLogActivity.
 */
package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

class BeanLogTask implements Runnable {
    final BeanLogActivity activity;
    final String key;
    final int arg1;
    final int arg2;

    BeanLogTask(BeanLogActivity activity, String key, int arg1, int arg2) {
        this.activity = activity;
        this.key = key;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        SessionManager.getInstance(activity).getIntegralLog(key, arg1, arg2);
    }
}
