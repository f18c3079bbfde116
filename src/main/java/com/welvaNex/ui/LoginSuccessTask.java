/*
 * Completes a successful login on the UI thread: records a "Login" analytics event, shows the
 * success toast, closes the dialog, sets RESULT_OK, hands SessionManager a bundle whose
 * "newuser_flag" mirrors registerPending, then finishes the activity.
 */
package com.welvaNex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;

import ideal.pet.R;

class LoginSuccessTask implements Runnable {
    final LoginHxCallback holder;

    LoginSuccessTask(LoginHxCallback ref) {
        this.holder = ref;
    }

    public void run() {
        Analytics.onEvent(holder.activity, "Login");
        holder.activity.showToast(holder.activity.getString(R.string.loginsucc));
        holder.activity.dismissLoadingDialog();
        holder.activity.setResult(Activity.RESULT_OK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("newuser_flag", holder.activity.registerPending);
        SessionManager.getInstance(holder.activity).notifyBundle(bundle);
        holder.activity.finish();
    }
}
