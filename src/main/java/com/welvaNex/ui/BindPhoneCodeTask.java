/*
 * Holds a phone and a code and, when run, passes both with the "bind_phone" tag to
 * getPasswordByTel on the SessionManager instance for the held activity.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;

class BindPhoneCodeTask implements Runnable {
    final BindPhoneActivity activity;
    final String phone;
    final String code;

    BindPhoneCodeTask(BindPhoneActivity ref, String phone, String code) {
        activity = ref;
        this.phone = phone;
        this.code = code;
    }

    public void run() {
        SessionManager.getInstance(activity).getPasswordByTel(phone, code, "bind_phone");
    }
}
