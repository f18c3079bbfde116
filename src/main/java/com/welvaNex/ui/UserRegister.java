/*
 * Runs phone registration. The code button checks the phone, starts a 120-tick countdown on
 * RegisterHandler and requests a code through RegisterCodeTask; onResult, the callback this
 * activity registers with SessionManager and the UserApi service, turns each outcome into a
 * handler message, and a code reply stores expectedCode. Confirm starts RegisterRequestTask only
 * when the form is filled and the typed code matches. A reply with error 0 then creates the chat
 * account and saves user info, and REGISTER_SUCC hands the phone and password back to the caller
 * and finishes the screen.
 */
package com.welvaNex.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi;
import ideal.util.Logger;
import ideal.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面
 *
 */
public class UserRegister extends DialogActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,ResultCallback {

	private EditText usernameEdit, passwordEdit, phoneEdit, codeEdit,inviterEdit;
	private Button confirmButton;
	/**
	 * Form values from the last confirm or code click; the 3101 branch of onResult reads password,
	 * phone and inviter from here, not from the views.
	 */
	private String username = "", password = "", phone = "", code="",inviter = "";
	/**
	 * The what codes RegisterHandler switches on; RegisterCodeTask and RegisterUserInfoSaveTask
	 * send 1010 and 1005 as literals, so changing a value here means changing them too.
	 */
	private static final int REGISTER_FAIL = 1005;

	private static final int REGISTER_EXIST = 1007;
	private static final int REGISTER_SUCC = 1008;
	private static final int GET_CODE_SUCC = 1009;
	private static final int GET_CODE_ERROR = 1010;
	private static final int GET_CODE = 1011;
	private static final int REGISTER_HX = 1006;
	/**
	 * Code taken from the last successful GET_CODE_SUCC reply. It starts empty, and because
	 * validateInput rejects an empty typed code, confirm cannot pass the comparison until a code
	 * arrives.
	 */
	private String expectedCode = "";
	/**
	 * Ticks left before the code button is usable again; each GET_CODE message lowers it by one
	 * and every restore path sets it back to 120.
	 */
	private int countdown = 120;
	private Button codeButton;
	private android.app.AlertDialog loadingDialog;

	private TextView agreementText;

	private void showProgressDialog() {
		loadingDialog.show();
		Window window = loadingDialog.getWindow();
		// The layout is set after show(), because AlertDialog installs its own content when first
		// shown and would replace an earlier setContentView.
		window.setContentView(R.layout.dialog_progress);
		TextView tv = (TextView) window.findViewById(R.id.dialog_content);
		tv.setText(getString(R.string.register));
	}



	private void registerAsync(final String username, final String password,
			final String phone, final String inviter) {
		TaskExecutor.execute(new RegisterRequestTask(this, username, password, phone, inviter));
	}

	/**
	 * 注册
	 * 
	 */
	@SuppressWarnings("ALL")
	private void registerOnServer(final String name,  final String password, final String phone, final String userName,final String inviteCode) {
		// Called from onResult on whatever thread delivers it; a created account chains into
		// registerUserInfoAsync, while an EaseMobException is reported through REGISTER_HX.
		try {
			EMChatManager.getInstance().createAccountOnServer(userName,
					"YOUR_CHAT_PASSWORD");
			Logger.log("RegisterHX--success--userid=" + userName);
			registerUserInfoAsync(userName, name, "YOUR_CHAT_PASSWORD",phone,inviteCode);
		} catch (EaseMobException e) {
			Logger.log("RegisterHX--catch=" + userName);
			// The SDK error code rides in arg1 so handleMessage can give -1001, -1015 and -1021
			// their own toasts and all other codes the generic one.
			int errorCode = e.getErrorCode();
			Message message = handler.obtainMessage();
			message.what = REGISTER_HX;
			message.arg1 = errorCode;
			handler.sendMessage(message);
		}
	}

	
		
	/**
	 * Accepts exactly 11 digits: a three-digit prefix from the listed 13x, 145, 147, 15x except
	 * 154, 176 to 178 and 18x sets, then eight more digits. For example 13812345678 matches, while
	 * 16012345678 and the ten-digit 1381234567 do not.
	 */
	public static boolean isValidPhone(String strPhone) {  


	       String strPattern = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";  


	        Pattern p = Pattern.compile(strPattern);  


	       Matcher m = p.matcher(strPhone);  


	       return m.matches();  
	   }  
	
	/**
	 * Checks the three arguments in order and toasts for the first empty one (phone, password,
	 * then a code prompt); it returns true only when none is empty, and onClick passes phone,
	 * password and code.
	 */
	private boolean validateInput(String username, String password,
			String phone) {
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.phone_can_not_null, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.password_can_not_null,
					Toast.LENGTH_SHORT).show();
		}  else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}

		return false;
	}

	/**
	 * Static and holding the activity weakly, so delayed GET_CODE ticks queued here do not keep a
	 * closed activity alive; once it is collected, messages are dropped.
	 */
	static class RegisterHandler extends Handler {

		private final WeakReference<UserRegister> activityRef;

		public RegisterHandler(UserRegister activity) {
			this.activityRef = new WeakReference<UserRegister>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			// Every message, countdown ticks included, dismisses the loading dialog first.
			activityRef.get().dismissProgressDialog();
			switch (msg.what) {
			case REGISTER_HX:
				int err = msg.arg1;
				if (err == -1001) {
					Toast.makeText(activityRef.get(), R.string.network_anomalies,
							Toast.LENGTH_SHORT).show();
				} else if (err == -1015) {
					Toast.makeText(activityRef.get(), R.string.User_already_exists,
							Toast.LENGTH_SHORT).show();
				} else if (err == -1021) {
					Toast.makeText(activityRef.get(),
							R.string.registration_failed_without_permission,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activityRef.get(), R.string.Registration_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REGISTER_FAIL:
				ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.register_fail));
				break;
			// One tick per second: the click sends the first at once and each tick schedules the
			// next 1000 ms later. From 120 the button reads 119, 118 and so on down to 1, and the
			// tick that reaches 0, about 119 seconds after the click, restores the label,
			// background and clickability.
			case GET_CODE:
				activityRef.get().countdown--;
				if (activityRef.get().countdown <= 0) {
					activityRef.get().countdown = 120;
					activityRef.get().codeButton.setText(activityRef.get().getString(R.string.get_code));
					activityRef.get().codeButton.setBackgroundResource(R.drawable.btn_selector);
					activityRef.get().codeButton.setClickable(true);
					removeMessages(GET_CODE);
				} else {
					activityRef.get().codeButton.setText("" + activityRef.get().countdown);
					sendEmptyMessageDelayed(GET_CODE, 1000);
				}
				break;
			// Resets the countdown and button the same way the final tick does and cancels pending
			// ticks, so a new code can be requested at once.
			case GET_CODE_ERROR:
				ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.get_code_error));
				activityRef.get().countdown = 120;
				activityRef.get().codeButton.setText(activityRef.get().getString(R.string.get_code));
				activityRef.get().codeButton.setBackgroundResource(R.drawable.btn_selector);
				activityRef.get().codeButton.setClickable(true);
				removeMessages(GET_CODE);
				break;
			case GET_CODE_SUCC:
				// msg.obj is expected to be the raw JSON reply; with ResponseParser's error code 0
				// the "code" field becomes expectedCode while the countdown keeps running.
				String json = (String) msg.obj;
				if (json != null) {
					int errorCode = ResponseParser.getErrorCode(json);
					if (errorCode == 0) {
						ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.get_code_succr));
						try {
							JSONObject result = new JSONObject(json);
							activityRef.get().expectedCode = result.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A nonzero error is shown from ShopConstants.errorMessages and the button
						// is reset as in GET_CODE_ERROR.
						activityRef.get().showToast(ShopConstants.errorMessages.get(errorCode));
						activityRef.get().countdown = 120;
						activityRef.get().codeButton.setText(activityRef.get().getString(R.string.get_code));
						activityRef.get().codeButton.setBackgroundResource(R.drawable.btn_selector);
						activityRef.get().codeButton.setClickable(true);
						removeMessages(GET_CODE);
					}
				} else {
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.get_code_error));
					activityRef.get().countdown = 120;
					activityRef.get().codeButton.setText(activityRef.get().getString(R.string.get_code));
					activityRef.get().codeButton.setBackgroundResource(R.drawable.btn_selector);
					activityRef.get().codeButton.setClickable(true);
					removeMessages(GET_CODE);
				}
				break;
		case REGISTER_EXIST:
			ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.register_exist));
			break;
		case REGISTER_SUCC:
			ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.register_succ));
			Analytics.onEvent(activityRef.get(), "Register");
			// The typed phone and password go back to the caller in the result intent, with result
			// code 0, before the screen finishes.
			Intent data = new Intent(activityRef.get(), UserLoginActivity.class);
			data.putExtra("phone", activityRef.get().phoneEdit.getText().toString());
			data.putExtra("password", activityRef.get().passwordEdit.getText().toString());
			activityRef.get().setResult(0, data);
			activityRef.get().finish();
			break;
		case 3101:
			// arg1 holds the server's error field, or 999 when onResult could not read one; any
			// nonzero value is shown from ShopConstants.errorMessages.
			if (msg.arg1 != 0) {
				activityRef.get().showToast(ShopConstants.errorMessages.get(msg.arg1));
			}
			break;
		default:
			break;
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main
	 * looper; worker callbacks post here to touch the views.
	 */
	RegisterHandler handler = new RegisterHandler(this);


	/**
	 * Leaves running RegisterUserInfoSaveTask to TaskExecutor; an exception in that task comes
	 * back as REGISTER_FAIL.
	 */
	private void registerUserInfoAsync(final String userName,
			final String name, final String password,final String phone,final String inviteCode) {
		TaskExecutor.execute(new RegisterUserInfoSaveTask(this, userName, name, phone, inviteCode));
	}

    private AppCompatCheckBox ch_age_protocol;
	/**
	 * Needs the layout from onCreate, since every lookup reads it; it makes this activity the
	 * listener for the checkbox and the confirm, code and agreement views.
	 */
	private void initViews() {
        ch_age_protocol=(AppCompatCheckBox) findViewById(R.id.agreement_checkbox);
		ch_age_protocol.setOnCheckedChangeListener(this);
		agreementText = (TextView) findViewById(R.id.agreement);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// setFlags replaced all paint flags with underline only, so anti-aliasing has to be
		// switched back on afterwards.
		agreementText.getPaint().setAntiAlias(true);
		usernameEdit = (EditText) findViewById(R.id.user_register_username_edt);
		passwordEdit = (EditText) findViewById(R.id.user_register_password_edt);
		phoneEdit = (EditText) findViewById(R.id.user_register_phone_edt);
		codeEdit = (EditText) findViewById(R.id.user_register_code_edt);
		inviterEdit = (EditText) findViewById(R.id.user_register_inviter_edt);
		confirmButton = (Button) findViewById(R.id.user_register_confirm_btn);
		codeButton = (Button) findViewById(R.id.user_register_getCode_btn);
		
		confirmButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);

	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("ALL")
	private void requestSmsCode(final String phone) {
		TaskExecutor.execute(new RegisterCodeTask(this, phone));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The confirm button is usable only while the agreement box is checked, and its background
		// mirrors that state.
		switch (buttonView.getId()) {
			case R.id.agreement_checkbox:
				if(isChecked){
					confirmButton.setEnabled(true);
					confirmButton.setClickable(true);
					confirmButton.setBackgroundResource(R.drawable.btn_selector);

				}else{
					confirmButton.setEnabled(false);
					confirmButton.setClickable(false);
					confirmButton.setBackgroundResource(R.drawable.btn_pressed);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register_getCode_btn:
			phone = phoneEdit.getText().toString();
			if (isValidPhone(phone)) {
				// The button is disabled and the countdown started before the request, so further
				// taps do nothing until a restore path re-enables it.
				codeButton.setBackgroundResource(R.drawable.btn_disable_gray);
				codeButton.setClickable(false);
				handler.sendEmptyMessage(GET_CODE);
				requestSmsCode(phone);
				Analytics.onEvent(this, "Register_getAuthCode");
			} else {
				ToastHelper.showToast(this, getString(R.string.phone_error));
			}
			break;
		case R.id.agreement:
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("web_url", "http://api.shop.example/help/agreement.html");
			intent.putExtra("menuenable", false);
			startActivity(intent);
			break;
		case R.id.user_register_confirm_btn:
			username = usernameEdit.getText().toString();
			password = passwordEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			code = codeEdit.getText().toString();
			inviter = inviterEdit.getText().toString();
			if (TextUtils.isEmpty(inviter)) {
				inviter = null;
			}
			if (validateInput(phone, password, code)) {
				 // Case-insensitive match with the code saved from GET_CODE_SUCC, so a typed
				 // "ab12" passes against "AB12"; only then does the dialog appear and the request
				 // start.
				 if (code.equalsIgnoreCase(expectedCode)) {
					 showProgressDialog();
					registerAsync(phone, password, phone, inviter);
				 } else {
					 ToastHelper.showToast(this, getString(R.string.sms_code_error));
				 }
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// These two registrations route results into onResult, and onDestroy undoes both.
		SessionManager.getInstance(this).addListener(this);
		UserApi.createOssService(this).addListener(this);
		initViews();
		loadingDialog = new android.app.AlertDialog.Builder(this).create();
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.getInstance(this).removeListener(this);
		UserApi.createOssService(this).removeListener(this);
		// Dropping all queued messages stops a running countdown, so no delayed tick reaches the
		// destroyed views.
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

	@Override
	public void onResult(int flag, TaskHolder holder) {
		// Turns callback flags into handler messages so view updates run on the handler's thread.
		// For flag 63, a null holder or a name other than "400" or "406" gives REGISTER_FAIL,
		// "400" gives REGISTER_SUCC and "406" gives REGISTER_EXIST.
		switch (flag) {
			case 63:
				if (holder == null) {
					handler.sendEmptyMessage(REGISTER_FAIL);
					return;
				}
				String name = holder.name;
				if(name.equalsIgnoreCase("400")) {
					handler.sendEmptyMessage(REGISTER_SUCC);
				} else if(name.equalsIgnoreCase("406")) {
					handler.sendEmptyMessage(REGISTER_EXIST);
				} else {
					handler.sendEmptyMessage(REGISTER_FAIL);
				}
				break;
			case 67:
				// Name "1" posts GET_CODE_SUCC without a payload; a null holder or any other name
				// posts GET_CODE_ERROR.
				Logger.log("httpresult==" + (holder == null ? null : holder.name));
				if (holder == null) {
					handler.sendEmptyMessage(GET_CODE_ERROR);
					return;
				}
				if(holder.name.equalsIgnoreCase("1")) {
					handler.sendEmptyMessage(GET_CODE_SUCC);
				} else {
					handler.sendEmptyMessage(GET_CODE_ERROR);
				}
				break;
			case 3112:
				if (holder == null) {
					handler.sendEmptyMessage(GET_CODE_ERROR);
					return;
				}
				// holder.name is forwarded as msg.obj, the JSON that GET_CODE_SUCC parses for the
				// code.
				Message message = handler.obtainMessage(GET_CODE_SUCC);
				message.obj = holder.name;
				handler.sendMessage(message);
				break;
            case 3101:
                // With error 0, content's user_id and user_name start registerOnServer on this
                // callback's thread, using password, phone and inviter saved at the last confirm
                // click. A nonzero error goes to the handler in arg1, and a null holder or
                // unreadable JSON sends 999.
                Message uimsg = handler.obtainMessage();
                uimsg.what = 3101;
                if (holder != null) {
                    Logger.log("==UserInfoManager.FLAG_USER_REGISTER==");
                    try {
                        JSONObject resultObj = new JSONObject(holder.name);
                        uimsg.arg1 = resultObj.getInt("error");
                        if (uimsg.arg1 == 0) {
							JSONObject submitResult = resultObj.getJSONObject("content");
							String hxname = submitResult.getString("user_id");
							String username = submitResult.getString("user_name");
							registerOnServer(username, password, phone, hxname,inviter);
                        } else {
                            handler.sendMessage(uimsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uimsg.arg1 = 999;
                        handler.sendMessage(uimsg);
                    }
                } else {
                    uimsg.arg1 = 999;
                    handler.sendMessage(uimsg);
                }

                break;
			default:
				break;

		}
	}
}
