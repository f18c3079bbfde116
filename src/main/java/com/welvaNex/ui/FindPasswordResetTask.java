/*
 * Carries phone, code and new password to SessionManager's updatePasswordByTel when run; all three
 * are fixed at construction, so later edits to the form are not seen.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;

class FindPasswordResetTask implements Runnable {
    final FindPasswordActivity activity;
    final String phone;
    final String code;
    final String password;

    FindPasswordResetTask(FindPasswordActivity ref, String phone, String code, String password) {
        activity = ref;
        this.phone = phone;
        this.code = code;
        this.password = password;
    }

    public void run() {
        SessionManager.getInstance(activity).updatePasswordByTel(phone, code, password);
    }
}
