/*
 * Creates the chat account named by username with the fixed chat password and, only if that
 * succeeds, logs in through loginChat with the same pair. An EaseMobException raised in the try
 * block is logged and posts 1001 to the activity's handler.
 */
package com.welvaNex.ui;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import ideal.util.Logger;

class RegisterHxLoginTask implements Runnable {
    final UserLoginActivity activity;
    final String username;

    RegisterHxLoginTask(UserLoginActivity ref, String username) {
        activity = ref;
        this.username = username;
    }

    public void run() {
        try {
            EMChatManager.getInstance().createAccountOnServer(username, "YOUR_CHAT_PASSWORD");
            Logger.log("RegisterHX--login--success--userid=" + username);
            activity.loginChat(username, "YOUR_CHAT_PASSWORD");
        } catch (EaseMobException e) {
            Logger.log("RegisterHX--LOGIN_FAIL");
            activity.handler.sendEmptyMessage(1001);
        }
    }
}
