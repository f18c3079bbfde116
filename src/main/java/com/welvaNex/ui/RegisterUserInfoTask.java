/*
 * Login-screen counterpart of the registration save task: it calls UserApi's register with
 * username, password, the fixed chat password, inviter in the fourth slot, true and null, and any
 * exception is logged and posts 1001 to the login activity's handler.
 */
package com.welvaNex.ui;

import ideal.pet.api.UserApi;
import ideal.util.Logger;

class RegisterUserInfoTask implements Runnable {
    final UserLoginActivity activity;
    final String username;
    final String password;
    final String inviter;

    RegisterUserInfoTask(UserLoginActivity ref, String username, String password, String inviter) {
        activity = ref;
        this.username = username;
        this.password = password;
        this.inviter = inviter;
    }

    public void run() {
        try {
            UserApi.createOssService(activity.getApplicationContext()).register(username, password, "YOUR_CHAT_PASSWORD", inviter, true, null);
        } catch (Exception e) {
            Logger.log("RegisterForUserInfo--LOGIN_FAIL");
            activity.handler.sendEmptyMessage(1001);
        }
    }
}
