/*
 * Binds a phone number to the account of the user held in BaseApplication.userId. The user first
 * requests a verification code, which starts a per-second countdown on the get-code button, and
 * then submits the phone and the code. onClick checks the input and hands the work to TaskExecutor
 * tasks. onResult only turns each reply into a numbered Message for BindPhoneHandler, which
 * updates the button, the progress dialog and the toasts. The handler and the activity share
 * countdown, getCodeBtn and loadingDialog. A successful bind ends the screen with a UserInfo
 * result for the caller.
 */
package com.welvaNex.ui;

import android.content.Intent;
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
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends DialogActivity implements  View.OnClickListener, ResultCallback{
    private EditText phoneEdt;
    private EditText codeEdt;
    private Button confirmBtn;
    private Button getCodeBtn;
    private AlertDialog loadingDialog;
    /**
     * Holds the last phone text read by either button click; each click overwrites it.
     */
    private String phone;

    /**
     * Seconds left before the get-code button is enabled again; every path that ends the countdown
     * resets it to 120 so the next request starts fresh.
     */
    private int countdown = 120;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and all UI
     * changes in handleMessage run there.
     */
    private BindPhoneHandler handler = new BindPhoneHandler(this);

    private void initViews() {
        phoneEdt = (EditText) findViewById(R.id.user_phone_edt);
        codeEdt = (EditText) findViewById(R.id.user_code_edt);
        confirmBtn = (Button) findViewById(R.id.user_confirm_btn);
        getCodeBtn = (Button) findViewById(R.id.user_getCode_btn);
        confirmBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
    }

    /**
     * Fire-and-forget: the task gets this activity, and the result comes back through onResult
     * rather than a return value.
     */
    private void sendCode(String userId, String phone) {
        TaskExecutor.execute(new BindPhoneCodeTask(this, userId, phone));
    }

    /**
     * The progress dialog shown here is dismissed only by handler messages 3 or 4, so every submit
     * reply must reach onResult to close it.
     */
    private void bindPhone(String userId, String phone, String code) {
        showProgress();
        TaskExecutor.execute(new BindPhoneSubmitTask(this, userId, phone, code));
    }

    /**
     * 检查字符串是否为合法的电话号码
     * @param phone 电话号码
     * @return true 电话号码合法，false 电话号码非法
     */
    public static boolean isPhoneValid(String phone) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by eight
        // digits. For example, "13812345678" matches via "138", while "16012345678" or a 10-digit
        // number fails. Callers check for empty text first, because matcher throws on null.
        Pattern pattern = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * The dialog is built once and reused on later submits, and its content is set after show() so
     * the dialog's own layout, installed on first show, does not replace it.
     */
    private void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
        }
        loadingDialog.show();
        loadingDialog.getWindow().setContentView(R.layout.dialog_progress);
    }
    private void dismissProgress2() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    private void showToast(String txt) {
        Toast.makeText(BindPhoneActivity.this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(int type, TaskHolder task) {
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
            case 3115:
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
        // The get-code path disables the button and starts the countdown before the request is
        // sent, so the button is already locked while the request is in flight.
        switch (v.getId()) {
            case R.id.user_getCode_btn:
                phone = phoneEdt.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    if (isPhoneValid(phone)) {
                        getCodeBtn.setBackgroundResource(R.drawable.btn_disable_gray);
                        getCodeBtn.setClickable(false);
                        // 1011 starts the countdown on the get-code button
                        handler.sendEmptyMessage(1011);
                        sendCode(BaseApplication.userId, phone);
                    }else {
                        ToastHelper.showToast(BindPhoneActivity.this, getString(R.string.phone_error));
                        break;
                    }
                }else {
                    showToast(getString(R.string.phone_can_not_null));
                }
                break;
            case R.id.user_confirm_btn:
                // Confirm checks the code first and then the phone; an empty phone here shows
                // phone_error, not phone_can_not_null as on the get-code path.
                String code = codeEdt.getText().toString();
                phone = phoneEdt.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.code_can_not_null));
                    break;
                }
                if (!TextUtils.isEmpty(phone)) {
                    if (isPhoneValid(phone)){
                        bindPhone(BaseApplication.userId, phone, code);

                    }else {
                        ToastHelper.showToast(BindPhoneActivity.this, getString(R.string.phone_error));
                        break;
                    }

                }else {
                    ToastHelper.showToast(BindPhoneActivity.this, getString(R.string.phone_error));
                    break;
                }

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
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
        // Drops any pending 1011 tick, so the countdown stops once the activity is destroyed.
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
     * Static and holding only a weak reference, so a delayed 1011 message cannot keep a finished
     * activity in memory; if the activity is gone, the message is ignored.
     */
    private static class BindPhoneHandler extends Handler {
        private final WeakReference<BindPhoneActivity> activityRef;

        public BindPhoneHandler(BindPhoneActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneActivity activity = (BindPhoneActivity)this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // A reply with error code 0 means the code was sent; any other code shows
                        // the matching ShopConstants message and restores the button so the user
                        // can retry at once.
                        int resultCode = ResponseParser.getErrorCode((String)msg.obj);
                        if (resultCode == 0) {
                            activity.showToast(activity.getString(R.string.get_code_succr));
                        }else {
                            activity.showToast(ShopConstants.errorMessages.get(resultCode));
                            activity.countdown = 120;
                            activity.getCodeBtn.setText(activity.getString(R.string.get_code));
                            activity.getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                            activity.getCodeBtn.setClickable(true);
                            removeMessages(1011);
                        }
                        break;
                    case 1011:
                        // Counts down one step per message: the first tick arrives immediately
                        // after the click and shows 119, and each later tick is posted 1000 ms
                        // ahead. When the count reaches 0, after about 119 seconds, the button is
                        // restored and the count returns to 120.
                        activity.countdown --;
                        if (activity.countdown <= 0) {
                            activity.countdown = 120;
                            activity.getCodeBtn.setText(activity.getString(R.string.get_code));
                            activity.getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                            activity.getCodeBtn.setClickable(true);
                            removeMessages(1011);
                        }else {
                            activity.getCodeBtn.setText("" + activity.countdown);
                            sendEmptyMessageDelayed(1011, 1000);
                        }

                        break;
                    case 2:
                        // A null task for the code request is treated as a failure: a generic
                        // error toast is shown and the button is restored at once.
                        activityRef.get().showToast(activity.getString(R.string.get_code_error));
                        activity.countdown = 120;
                        activity.getCodeBtn.setText(activity.getString(R.string.get_code));
                        activity.getCodeBtn.setBackgroundResource(R.drawable.btn_selector);
                        activity.getCodeBtn.setClickable(true);
                        removeMessages(1011);
                        break;
                    case 3:
                        // Dismissing first closes the dialog whether or not the bind succeeded.
                        activity.dismissProgress2();
                        String data = (String) msg.obj;
                        int result = ResponseParser.getErrorCode(data);
                        if (result == 0) {
                            // The whole reply string is passed to setUserName. It is then parsed
                            // into the UserInfo returned to the caller under "welvaNexUserInfo"
                            // with RESULT_OK.
                            SessionManager.getInstance(activity).setUserName(data);
                            UserInfo user = ResponseParser.parseUserInfo(data);
                            activity.showToast(activity.getString(R.string.bindphonesucc));
                            Intent intent = new Intent();
                            intent.putExtra("welvaNexUserInfo", user);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();

                        } else {
                            // The error text is looked up in ShopConstants.errorMessages by the
                            // parsed code; the activity stays open so the user can correct the
                            // input.
                            activity.showToast(ShopConstants.errorMessages.get(result));
                        }
                        break;
                    case 4:
                        // Message 4 comes from a null task for the bind request and only reports a
                        // generic failure.
                        activity.dismissProgress2();
                        activity.showToast(activity.getString(R.string.dofail));
                        break;
                }

            }
        }
    }

}
