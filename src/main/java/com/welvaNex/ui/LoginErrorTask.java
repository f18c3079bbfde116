/*
 * Posted by LoginHxCallback to the UI thread: error -1005 calls loadUserProfile again with the
 * user name twice, the fixed chat password and the user id; any other code posts 1001.
 */
package com.welvaNex.ui;

import ideal.util.Logger;

class LoginErrorTask implements Runnable {
    final LoginHxCallback holder;
    final int errorCode;

    LoginErrorTask(LoginHxCallback h, int code) {
        holder = h;
        errorCode = code;
    }

    public void run() {
        if (errorCode == -1005) {
            Logger.log("onError--1005");
            holder.activity.loadUserProfile(holder.activity.userName, "YOUR_CHAT_PASSWORD",
                    holder.activity.userName, holder.activity.userId);
        } else {
            Logger.log("onError--LOGIN_FAIL");
            holder.activity.handler.sendEmptyMessage(1001);
        }
    }
}
