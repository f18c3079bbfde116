/*
 * Posted to the UI thread when loading groups or conversations fails after chat login; it closes
 * the loading dialog and shows a short failure toast.
 */
package com.welvaNex.ui;

import android.widget.Toast;

import ideal.pet.R;

class LoginFailureTask implements Runnable {
    final LoginHxCallback holder;

    LoginFailureTask(LoginHxCallback ref) {
        holder = ref;
    }

    public void run() {
        holder.activity.dismissLoadingDialog();
        Toast.makeText(holder.activity.getApplicationContext(),
               R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
    }
}
