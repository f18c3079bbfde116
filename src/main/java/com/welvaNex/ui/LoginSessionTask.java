/*
 * Same shape as the password login task but calls qqLogin: the token is read from TokenStore when
 * run and sent with the username and password held since construction.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

class LoginSessionTask implements Runnable {
    final UserLoginActivity activity;
    final String username;
    final String password;

    LoginSessionTask(UserLoginActivity ref, String username, String password) {
        activity = ref;
        this.username = username;
        this.password = password;
    }

    public void run() {
        String token = TokenStore.getInstance(activity).getToken();
        SessionManager.getInstance(activity).qqLogin(token, username, password);
    }
}
