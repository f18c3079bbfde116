/*
 * When run, logs in through the UserApi service with the held username and the fixed chat
 * password; an IOException is logged and turned into message 1001 on the login activity's handler.
 */
package com.welvaNex.ui;

import ideal.pet.api.UserApi;
import ideal.util.Logger;

import java.io.IOException;

class LoadUserInfoTask implements Runnable {
    final UserLoginActivity activity;
    final String username;

    LoadUserInfoTask(UserLoginActivity ref, String username) {
        activity = ref;
        this.username = username;
    }

    public void run() {
        try {
            UserApi.createOssService(activity).loginAndStore(username, "YOUR_CHAT_PASSWORD");
        } catch (IOException e) {
            Logger.log("LoadingUserInfo--LOGIN_FAIL");
            activity.handler.sendEmptyMessage(1001);
        }
    }
}
