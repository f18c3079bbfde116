/*
 * Captures phone, code and inviter at construction and, when run, sends them to editMobile on the
 * activity's SessionManager instance; the task returns nothing and catches nothing.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;

class BindPhoneSubmitTask implements Runnable {
    final BindPhoneActivity activity;
    final String phone;
    final String code;
    final String inviter;

    BindPhoneSubmitTask(BindPhoneActivity ref, String phone, String code, String inviter) {
        activity = ref;
        this.phone = phone;
        this.code = code;
        this.inviter = inviter;
    }

    public void run() {
        SessionManager.getInstance(activity).editMobile(phone, code, inviter);
    }
}
