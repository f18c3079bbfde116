/*
 * Runs the login screen for three routes: account and password, WeChat, and QQ. A click starts a
 * route and shows a loading dialog. Each route ends by queuing a background task on TaskExecutor.
 * That task's outcome comes back through onResult(int, TaskHolder) via the listeners registered
 * with SessionManager and UserApi in onCreate. Outcomes become messages to LoginHandler, which
 * closes the dialog and toasts on failure. On chat-login success it stores the ids in the session
 * and logs into the EMChatManager chat server, reading shared fields such as userId and userName
 * that clicks and parsed replies fill in earlier.
 */
package com.welvaNex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi;
import ideal.pet.thirdparty.WeChat.WeChatLogin;
import ideal.pet.thirdparty.a.QqLogin;
import ideal.util.Logger;
import ideal.util.ToastHelper;
import ideal.view.WithDelEditText;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the callback for server tasks, the WeChat helper and the
 * QQ helper; the three onResult overloads differ only by their parameter types.
 */
public class UserLoginActivity extends DialogActivity implements View.OnClickListener,
		ResultCallback, WeChatLogin.LoginCallback, QqLogin.LoginListener {

	private WithDelEditText usernameEdit;
	private WithDelEditText passwordEdit;
	private Button loginButton;
	private TextView registerText;
	private TextView forgetPasswordText;

	private AlertDialog loadingDialog;

	private ImageView wechatLoginImage;
	private ImageView qqLoginImage;

	private QqLogin qqLogin;
	private WeChatLogin wechatLogin;

	/**
	 * Taken from the form on confirm; HX_LOGIN_SUCCESS later saves it as the session user id.
	 */
	String userName = "";
	private String password = "";
	/**
	 * Set from content.user_id of a successful reply, then used as session token, push alias
	 * suffix and chat account.
	 */
	String userId = "";
	private String userNickname = "";
	/**
	 * Saved by the QQ token callback; it must arrive before the user-info callback passes it to
	 * registerAccount, otherwise null is sent.
	 */
	private String qqOpenId;
	boolean registerPending = false;

	/**
	 * Built in the field initializer, so it binds to the looper of the thread constructing the
	 * activity and handles messages there.
	 */
	LoginHandler handler = new LoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if ((getSupportActionBar() != null)) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Paired with removeListener in onDestroy; both registrations route task results into
		// onResult(int, TaskHolder).
		SessionManager.getInstance(this).addListener(this);

		UserApi.createOssService(this).addListener(this);

		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		qqLogin = new QqLogin(this);
		wechatLogin = new WeChatLogin(this);

		initViews();

	}

	private void initViews() {

		usernameEdit = (WithDelEditText) findViewById(R.id.username);
		// Prefills whatever HX_LOGIN_SUCCESS stored as the session user id on an earlier login;
		// empty or null leaves the field blank.
		String savedUsername = SessionManager.getInstance(this).getUserId();
		if (savedUsername != null
				&& TextUtils.isEmpty(savedUsername) == false) {
			usernameEdit.setText(savedUsername);
		}
		passwordEdit = (WithDelEditText) findViewById(R.id.password);

		loginButton = (Button) findViewById(R.id.confirm);
		registerText = (TextView) findViewById(R.id.register);
		forgetPasswordText = (TextView) findViewById(R.id.forgetpassword);
		// setFlags replaces every paint flag, which drops anti-aliasing, so it is turned back on
		// right after.
		registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerText.getPaint().setAntiAlias(true);

		forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPasswordText.getPaint().setAntiAlias(true);

		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);

		wechatLoginImage = (ImageView) findViewById(R.id.wechatLogin);
		wechatLoginImage.setOnClickListener(this);

		qqLoginImage = (ImageView) findViewById(R.id.qqLogin);
		qqLoginImage.setOnClickListener(this);

	}

	/**
	 * toast提示
	 */
	void showToast(String text) {

		ToastHelper.showToast(getApplicationContext(), text);
	}

	/**
	 * 验证登陆
	 * 
	 */
	private void registerThirdPartyUser(String userWXNickName, String openid,
			String WXiconpath) {
		// Last step of the WeChat route, queuing LoginWithUserInfoTask with the nickname, openid
		// and the third value passed in.
		TaskExecutor.execute(new LoginWithUserInfoTask(this, userWXNickName,
				openid, WXiconpath));
	}

	final void loadUserProfile(String userWXNickName, String openid,
			String WXiconpath, String uid) {
		// Only the uid reaches RegisterHxLoginTask; the other arguments are not used.
		TaskExecutor.execute(new RegisterHxLoginTask(this, uid));
	}

	private void showLoadingDialog() {
		loadingDialog.show();
		Window window = loadingDialog.getWindow();
		// The custom layout is set after show() so it replaces the content the dialog installs
		// when first shown.
		window.setContentView(R.layout.dialog_progress);
		TextView content = (TextView) window.findViewById(R.id.dialog_content);
		content.setText(getString(R.string.logining));
	}

	private void loginToServer(String userWXNickName, String openid,
			String WXiconpath, String uid) {
		// Queues RegisterUserInfoTask with the first, second and fourth arguments; the third is
		// ignored.
		TaskExecutor.execute(new RegisterUserInfoTask(this, userWXNickName,
				openid, uid));
	}

	final void dismissLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Username is checked first, so only one toast appears even when both fields are empty.
	 */
	private boolean validateInput(String username, String password) {

		if (TextUtils.isEmpty(username)) {
			showToast(getString(R.string.usernameempty));
		} else if (TextUtils.isEmpty(password)) {
			showToast(getString(R.string.passwordempty));
		} else {
			return true;
		}
		return false;
	}

	private void loginWithAccount(String username, String password) {
		// Result returns through onResult(int, TaskHolder).
		TaskExecutor.execute(new LoginByPasswordTask(this, username, password));

	}

	private void registerAccount(String name, String psw) {
		// Last step of the QQ route; the name and openid go to LoginSessionTask.
		TaskExecutor.execute(new LoginSessionTask(this, name, psw));
	}

	/**
	 * Result of the chat login is delivered to LoginHxCallback, which holds this activity.
	 */
	final void loginChat(String username, String password) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, "YOUR_CHAT_PASSWORD",
				new LoginHxCallback(this));
	}

	private void syncUserInfo(String username, String password) {
		// Only the username reaches LoadUserInfoTask; the password argument is dropped.
		TaskExecutor.execute(new LoadUserInfoTask(this, username));

	}

	@Override
	public void onResult(int type, TaskHolder httpResult) {
		// Dispatches on the numeric result type of the finished task; unknown types are ignored.
		switch (type) {
		case 64:
			// Moves the success step onto the handler, whose HX_LOGIN_SUCCESS case saves the
			// session and starts the chat login.
			handler.sendEmptyMessage(LoginHandler.HX_LOGIN_SUCCESS);
			break;

		case 65:
			// A result name of "401" triggers another server request instead of failing.
			if (httpResult.name.equalsIgnoreCase("401")) {
				Logger.log("USER_LOGIN_FAIL--LOGIN_FAIL--401");
				loginToServer(userId, userNickname, password, userName);
				return;
			}
			Logger.log("USER_LOGIN_FAIL--LOGIN_FAIL");
			handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
			break;
		case 66:
			if (httpResult == null) {
				handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
				return;
			}
			Logger.log("REGISTER_DATA--httpResult.HttpRepostMessage="
					+ httpResult.name);
			// Name "400" marks registerPending and continues with syncUserInfo rather than
			// reporting failure.
			if (httpResult.name.equalsIgnoreCase("400")) {
				registerPending = true;
				syncUserInfo(userId, password);
				return;
			}
			Logger.log("REGISTER_DATA--LOGIN_FAIL");
			handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
			break;
		case 3102:
			if (httpResult == null) {
				handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
				return;
			}
			String result = httpResult.name;

			// A zero code means success; any other code travels in arg1 to WHAT_LOGIN_COMPLETE for
			// an error toast.
			int errorCode = ResponseParser.getErrorCode(result);
			Message msg = handler.obtainMessage();
			msg.arg1 = errorCode;
			msg.what = LoginHandler.WHAT_LOGIN_COMPLETE;
			Logger.log("FLAG_USER_LOGIN--errorCode ===" + errorCode);
			if (errorCode == 0) {
				try {

					JSONObject json;
					// For a reply like {"content":{"user_id":"42","user_name":"Tom"}} this sets
					// userId "42" and userNickname "Tom"; a parse error keeps the old values.
					json = new JSONObject(result).getJSONObject("content");
					userId = json.getString("user_id");
					userNickname = json.getString("user_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				syncUserInfo(userId, "CHAT_PASSWORD_PLACEHOLDER");

				// With userId "42" the alias becomes "examplepet_user_42".
				String alias = "examplepet_user_" + userId;
				if ((alias != null) && (alias.length() > 0)) {
					PushManager.getInstance().bindAlias(this, alias);
				}

				break;
			}
			Logger.log("FLAG_USER_LOGIN--LerrorCode != 0");
			// Handler dismisses the dialog and looks the code up in ShopConstants.errorMessages.
			handler.sendMessage(msg);

			break;
		default:
			break;
		}

	}

	@Override
	public void onResult(String resultType, Object value) {
		// Error or cancel from the QQ helper only closes the dialog, with no toast.
		if (resultType.equalsIgnoreCase("error")
				|| resultType.equalsIgnoreCase("cancel")) {
			dismissLoadingDialog();
			return;
		}
		// Token step: keep the openid for the later user-info step.
		if (resultType.equals(QqLogin.TOKEN_TYPE)) {
			qqOpenId = ((JSONObject) value).optString("openid");
			showLoadingDialog();
			return;
		}
		if (resultType.equals(QqLogin.AUTO_USER_INFO_TYPE)) {
			showLoadingDialog();
			return;
		}
		// Any other type is treated as the QQ user-info JSON; a missing access token or a parse
		// error ends as LOGIN_FAIL.
		showLoadingDialog();
		try {
			JSONObject user = (JSONObject) value;
			String token = qqLogin.getAccessToken();
			if (token != null) {
				String nickname = user.getString("nickname");
				registerAccount(nickname, qqOpenId);
			} else {
				handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
		}
	}

	@Override
	public void onResult(String requestName, String result) {
		// Null result from the WeChat helper ends the route with a login-error toast.
		if (result == null) {
			dismissLoadingDialog();
			showToast(getString(R.string.loginerr));
			return;
		}
		// First WeChat step exchanges the token reply for a user-info request; the second step
		// registers the user.
		if (requestName.equals("Access_token")) {
			try {
				JSONObject json = new JSONObject(result);
				String accessToken = json.getString("access_token");
				String openid = json.getString("openid");
				wechatLogin.requestUserInfo(accessToken, openid);
			} catch (Exception e) {
				handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
				e.printStackTrace();

			}
		} else if (requestName.equals("Access_UserInfo")) {
			try {
				JSONObject json = new JSONObject(result);
				String openid = json.getString("openid");
				String WXNickName = json.getString("nickname");
				String unionid = json.getString("unionid");
				registerThirdPartyUser(WXNickName, openid, unionid);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LoginHandler.LOGIN_FAIL);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the register screen started from onClick; its phone and password
		// extras fill the form.
		if (requestCode == 0 && data != null) {
			usernameEdit.setText(data.getStringExtra("phone"));
			passwordEdit.setText(data.getStringExtra("password"));
		}
	}

	@Override
	public void onBackPressed() {
		// Result is set before finish() so the caller sees a cancel, and the slide animation
		// replaces the default exit.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Saved into fields because the later result callbacks and the handler read them.
			userName = usernameEdit.getText().toString();
			password = passwordEdit.getText().toString();
			if (validateInput(userName, password)) {
				showLoadingDialog();
				loginWithAccount(userName, password);
				Analytics.onEvent(this, "AccountLogin");
			}
			break;
		case R.id.register:
			Intent intent = new Intent(this, UserRegister.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.forgetpassword:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.wechatLogin:
			// Dialog is shown first so a failing login() can close it again and toast the
			// exception message.
			showLoadingDialog();
			try {
				wechatLogin.setListener(this);
				wechatLogin.login();
				Analytics.onEvent(this, "WechatLogin");
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingDialog();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.qqLogin:
			showLoadingDialog();
			qqLogin.setLoginListener(this);
			qqLogin.login();
			Analytics.onEvent(this, "QQLogin");
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.getInstance(this).removeListener(this);
		UserApi.createOssService(this).removeListener(this);
		// Drops queued messages so none run against this finished screen.
		handler.removeCallbacksAndMessages(null);

	}

	static class LoginHandler extends Handler {

		static final int WHAT_LOGIN_COMPLETE = 1000;
		static final int LOGIN_FAIL = 1001;
		static final int HX_LOGIN_SUCCESS = 1002;
		static final int HX_LOGIN_FAIL = 1003;

		/**
		 * Weak reference lets the activity be collected while messages are still queued.
		 */
		private final WeakReference<UserLoginActivity> activityRef;

		public LoginHandler(UserLoginActivity activity) {
			activityRef = new WeakReference<UserLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case uses the activity, so a collected one means the message is ignored.
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_LOGIN_COMPLETE:
				activityRef.get().dismissLoadingDialog();
				int errorCode = msg.arg1;
				if (errorCode != 0) {
					// Zero codes end here silently after the dialog closes.
					String data = ShopConstants.errorMessages.get(errorCode);
					activityRef.get().showToast(data);
				}
				break;
			case LOGIN_FAIL:
			case HX_LOGIN_FAIL:
				activityRef.get().dismissLoadingDialog();
				activityRef.get().showToast(
						activityRef.get().getString(R.string.user_loginerr));
				break;
			case HX_LOGIN_SUCCESS:
				// userId is stored as both the app user id and the session token, while the typed
				// userName becomes the session user id.
				BaseApplication.setUserId(activityRef.get().userId);
				SessionManager.getInstance(activityRef.get()).setToken(
						activityRef.get().userId);
				SessionManager.getInstance(activityRef.get()).setUserId(
						activityRef.get().userName);
				InputMethodManager inputManager = (InputMethodManager) activityRef
						.get().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Keyboard is hidden through the password field's window token before the chat
				// login starts.
				inputManager.hideSoftInputFromWindow(
						activityRef.get().passwordEdit.getWindowToken(), 0);
				activityRef.get().loginChat(activityRef.get().userId,
						"CHAT_PASSWORD_PLACEHOLDER");

				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		SharedPreferences config = getSharedPreferences("WECHAT_ASSCESSTOKEN",
				Activity.MODE_PRIVATE);
		if (config != null) {
			// Default -2 means no stored result, which matches neither RESULT_OK (-1) nor
			// RESULT_CANCELED (0).
			int status = config.getInt("RESULT_OK", -2);
			if (status == Activity.RESULT_OK) {
				String code = config.getString("Code", "");
				// Prefs are cleared before the request so a later resume cannot reuse the same
				// code.
				config.edit().clear().commit();
				try {
					wechatLogin.requestAccessToken(code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any resume without a stored WeChat success closes the loading dialog.
				dismissLoadingDialog();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

}
