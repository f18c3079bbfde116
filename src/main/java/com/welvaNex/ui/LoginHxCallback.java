/*
 * Receives the chat SDK's login outcome for UserLoginActivity and moves UI work onto the UI thread
 * through task objects. On success it posts LoginSuccessTask first, then loads local groups and
 * conversations on the callback's own thread; if either load throws, LoginFailureTask is posted
 * after the success task and the success log is skipped.
 */
package com.welvaNex.ui;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import ideal.util.Logger;

class LoginHxCallback implements EMCallBack {
    final UserLoginActivity activity;

    LoginHxCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new LoginSuccessTask(this));
        // 加载所有本地群和回话
        try {
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new LoginFailureTask(this));
            return;
        }
        Logger.log("LoginHX--succ");
    }

    @Override
    public void onError(final int errorCode, String message) {
        activity.runOnUiThread(new LoginErrorTask(this, errorCode));
    }

    @Override
    public void onProgress(int i, String s) {
    }
}
