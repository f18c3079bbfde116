/*
 * Asks getPasswordByTel for a code for the phone with the "user_register" tag; any exception
 * becomes GET_CODE_ERROR (1010) on UserRegister's handler, which resets the code button.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;

class RegisterCodeTask implements Runnable {
    final UserRegister register;
    final String phone;

    RegisterCodeTask(UserRegister ref, String phone) {
        register = ref;
        this.phone = phone;
    }

    public void run() {
        try {
            SessionManager.getInstance(register).getPasswordByTel(null, phone, "user_register");
        } catch (Exception e) {
            register.handler.sendEmptyMessage(1010);
        }
    }
}
