/*
 * Reads the token from TokenStore at run time, not at construction, and passes it with the held
 * username and password to SessionManager's login for the activity.
 */
package com.welvaNex.ui;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

class LoginByPasswordTask implements Runnable {
    final UserLoginActivity activity;
    final String username;
    final String password;

    LoginByPasswordTask(UserLoginActivity ref, String username, String password) {
        activity = ref;
        this.username = username;
        this.password = password;
    }

    public void run() {
        String token = TokenStore.getInstance(activity).getToken();
        SessionManager.getInstance(activity).login(token, username, password);
    }
}
