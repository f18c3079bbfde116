/*
 * Resets a password from a phone number, an SMS verification code and a new password. The get-code
 * button sends a code request and starts a per-second countdown that locks the button. The confirm
 * button submits all three fields after checking that none is empty. onResult only forwards
 * replies as numbered Messages to FindPasswordHandler, which updates the button, the progress
 * dialog and the toasts and shares countdown and getCodeBtn with the activity. On success the
 * activity shows a toast and finishes without setting a result.
 */
package com.welvaNex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends DialogActivity implements View.OnClickListener, ResultCallback{
    private EditText passwordEdt;
    private EditText phoneEdt;
    private EditText codeEdt;
    private Button confirmBtn;
    private Button getCodeBtn;
    private AlertDialog loadingDialog;

    /**
     * Seconds left before the get-code button is enabled again; every path that ends the countdown
     * resets it to 120.
     */
    private int countdown = 120;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and all UI
     * changes in handleMessage run there.
     */
    private FindPasswordHandler handler = new FindPasswordHandler(this);

    private void initViews() {
        passwordEdt = (EditText) findViewById(R.id.user_password_edt);
        phoneEdt = (EditText) findViewById(R.id.user_phone_edt);
        codeEdt = (EditText) findViewById(R.id.user_code_edt);
        confirmBtn = (Button) findViewById(R.id.user_confirm_btn);
        getCodeBtn = (Button) findViewById(R.id.user_getCode_btn);
        confirmBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
    }

    /**
     * The progress dialog shown here is closed only by handler messages 3 or 4 when the reset
     * reply comes back through onResult.
     */
    private void resetPassword(String phone, String code, String password) {
        showProgress();
        TaskExecutor.execute(new FindPasswordResetTask(this, phone, code, password));
    }

    /**
     * 检查字符串是否为合法的电话号码
     * @param phone 电话号码
     * @return true 电话号码合法，false 电话号码非法
     */
    public static boolean isPhoneValid(String phone) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by eight
        // digits. For example, "15012345678" matches via "150", while "15412345678" does not,
        // because 4 is missing from the 15 group.
        Pattern pattern = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Builds the dialog once and reuses it; the content is set after show() so the dialog's own
     * layout, installed on first show, does not replace it.
     */
    private void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
        }
        loadingDialog.show();
        loadingDialog.getWindow().setContentView(R.layout.dialog_progress);
    }
    private void dismissProgress3() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    private void showToast(String txt) {
        Toast.makeText(FindPasswordActivity.this, txt, Toast.LENGTH_SHORT).show();
    }
    private void sendCode(String phone) {
        // Needs only the phone number, no user id; the reply arrives later through onResult.
        TaskExecutor.execute(new FindPasswordCodeTask(this, phone));
    }

    @Override
    public void onResult(int type, TaskHolder task) {
        // Type 3112 becomes message 1 (carrying task.name) or 2 when task is null; type 3113
        // becomes 3 or 4 in the same way; other types are ignored.
        switch (type) {
            case 3112:
                if (task != null) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = task.name;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
            case 3113:
                if (task != null) {
                    Message msg = handler.obtainMessage(3);
                    msg.obj = task.name;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(4);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_getCode_btn:
                // Only this path checks the phone format; confirm checks only that each field is
                // non-empty.
                String phone = phoneEdt.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    if (isPhoneValid(phone)) {
                        // The button is disabled and the countdown started before the request goes
                        // out, so repeated taps cannot send a second request while it is pending.
                        getCodeBtn.setBackgroundResource(R.drawable.btn_disable_gray);
                        getCodeBtn.setClickable(false);
                        // 1011 starts the countdown on the get-code button
                        handler.sendEmptyMessage(1011);
                        sendCode(phone);
                    }else {
                        ToastHelper.showToast(FindPasswordActivity.this, getString(R.string.phone_error));
                    }
                }else {
                    showToast(getString(R.string.phone_can_not_null));
                }
                break;
            case R.id.user_confirm_btn:
                String phoneNumber = phoneEdt.getText().toString();
                String password = passwordEdt.getText().toString();
                String code = codeEdt.getText().toString();
                // Fields are checked in order phone, password, code, and only the first empty one
                // is reported.
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(getString(R.string.phone_can_not_null));
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.password_can_not_null));
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.code_can_not_null));
                    break;
                }
                resetPassword(phoneNumber, code, password);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // Registers this activity as a ResultCallback with SessionManager; onDestroy removes it
        // again.
        SessionManager.getInstance(this).addListener((ResultCallback)this);
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            }
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance(this).removeListener(this);
        super.onDestroy();
        // Clears pending 1011 ticks so the countdown does not keep posting after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }



    /**
     * Static with a weak reference, so delayed countdown messages do not keep a finished activity
     * alive; handling is skipped once the reference is cleared.
     */
    private static class FindPasswordHandler extends Handler {
        private final WeakReference<FindPasswordActivity> activityRef;

        public FindPasswordHandler(FindPasswordActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1:
                        String data = (String)msg.obj;
                        // A null reply string is handled like message 2: an error toast, and the
                        // button and countdown are restored.
                        if (data != null) {
                            int resultCode = ResponseParser.getErrorCode(data);
                            // Error code 0 means the code was sent and the countdown keeps
                            // running; any other code shows the ShopConstants message and unlocks
                            // the button at once.
                            if (resultCode == 0) {
                                activityRef.get().showToast(activityRef.get().getString(R.string.get_code_succr));
                            }else {
                                activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                                activityRef.get().countdown = 120;
                                activityRef.get().getCodeBtn.setText(activityRef.get().getString(R.string.get_code));
                                activityRef.get().getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                                activityRef.get().getCodeBtn.setClickable(true);
                                removeMessages(1011);
                            }
                        } else {
                            activityRef.get().showToast(activityRef.get().getString(R.string.get_code_error));
                            activityRef.get().countdown = 120;
                            activityRef.get().getCodeBtn.setText(activityRef.get().getString(R.string.get_code));
                            activityRef.get().getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                            activityRef.get().getCodeBtn.setClickable(true);
                            removeMessages(1011);
                        }
                        break;
                    case 2:
                        activityRef.get().showToast(activityRef.get().getString(R.string.get_code_error));
                        activityRef.get().countdown = 120;
                        activityRef.get().getCodeBtn.setText(activityRef.get().getString(R.string.get_code));
                        activityRef.get().getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                        activityRef.get().getCodeBtn.setClickable(true);
                        removeMessages(1011);
                        break;
                    case 1011:
                        // The first tick comes immediately after the click and shows 119; each
                        // later tick is posted 1000 ms ahead until the count reaches 0. Then the
                        // button is restored and the count goes back to 120, for about 119 seconds
                        // in all.
                        activityRef.get().countdown --;
                        if (activityRef.get().countdown <= 0) {
                            activityRef.get().countdown = 120;
                            activityRef.get().getCodeBtn.setText(activityRef.get().getString(R.string.get_code));
                            activityRef.get().getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                            activityRef.get().getCodeBtn.setClickable(true);
                            removeMessages(1011);
                        }else {
                            activityRef.get().getCodeBtn.setText("" + activityRef.get().countdown);
                            sendEmptyMessageDelayed(1011, 1000);
                        }
                        break;
                    case 3:
                        // The dialog is dismissed before the reply is parsed, so it closes on
                        // success and on error alike.
                        activityRef.get().dismissProgress3();
                        int result = ResponseParser.getErrorCode((String) msg.obj);
                        // On error code 0 the screen finishes with no result set; otherwise it
                        // stays open with the error toast so the user can retry.
                        if (result == 0) {
                            activityRef.get().showToast(activityRef.get().getString(R.string.reset_password_succ));
                            activityRef.get().finish();
                        }else {
                            activityRef.get().showToast(ShopConstants.errorMessages.get(result));
                        }
                        break;
                    case 4:
                        // Reached when the reset task is null; only a generic failure toast is
                        // shown, and the entered fields are kept.
                        activityRef.get().dismissProgress3();
                        activityRef.get().showToast(activityRef.get().getString(R.string.dofail));
                        break;
                }
            }
        }
    }
}
