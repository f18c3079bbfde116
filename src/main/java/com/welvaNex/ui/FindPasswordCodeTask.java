/*
 * When run, calls getPasswordByTel on the activity's SessionManager with null first, the phone
 * second and the "get_password" tag third.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;

class FindPasswordCodeTask implements Runnable {
    final FindPasswordActivity activity;
    final String phone;

    FindPasswordCodeTask(FindPasswordActivity ref, String phone) {
        activity = ref;
        this.phone = phone;
    }

    public void run() {
        SessionManager.getInstance(activity).getPasswordByTel(null, phone, "get_password");
    }
}
