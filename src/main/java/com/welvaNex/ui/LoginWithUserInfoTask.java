/*
 * Runs the wxLogin path: when executed it fetches the current token from TokenStore and passes it
 * to SessionManager's wxLogin with the username, password and inviter captured at construction.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

class LoginWithUserInfoTask implements Runnable {
    final UserLoginActivity activity;
    final String username;
    final String password;
    final String inviter;

    LoginWithUserInfoTask(UserLoginActivity ref, String username, String password, String inviter) {
        activity = ref;
        this.username = username;
        this.password = password;
        this.inviter = inviter;
    }

    public void run() {
        String token = TokenStore.getInstance(activity).getToken();
        SessionManager.getInstance(activity).wxLogin(token, username, password, inviter);
    }
}
