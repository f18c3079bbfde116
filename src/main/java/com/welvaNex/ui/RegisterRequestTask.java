/*
 * Submits a registration: at run time it reads the TokenStore token and calls SessionManager's
 * register with the token, the phone, null, then password, code and inviter, each field bound when
 * the task was built.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

class RegisterRequestTask implements Runnable {
    final UserRegister register;
    final String phone;
    final String password;
    final String code;
    final String inviter;

    RegisterRequestTask(UserRegister ref, String phone, String password, String code, String inviter) {
        register = ref;
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.inviter = inviter;
    }

    public void run() {
        String token = TokenStore.getInstance(register).getToken();
        SessionManager.getInstance(register).register(token, phone, null, password, code, inviter);
    }
}
