/*
 * Runs QQ login through the Tencent SDK and reports each step to one LoginListener. login ends any
 * live session and starts authorization. A completed token response is reported, stored into the
 * SDK and used at once to fetch the user profile, which is then reported as a second result. One
 * AuthListener serves both requests, and its type, switched before each request, decides how each
 * callback is reported.
 */
package ideal.pet.thirdparty.a;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import ideal.pet.R;
import ideal.util.ToastHelper;

import org.json.JSONObject;

/**
 * QQ登陆
 */
public class QqLogin {

    private static String TAG = "QQLoginHelper";

    private Tencent tencent;
    private AuthListener authListener;
    private LoginListener loginListener;

    public static String TOKEN_TYPE = "access_token";
    public static String USER_INFO_TYPE = "get_user_info";

    public static String AUTO_USER_INFO_TYPE = "auto_get_user_info";

    private Activity activity;

    public QqLogin(Activity activity) {
        this.activity = activity;
        // The field is always null in a new object, so every instance creates its own Tencent
        // client.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }

        authListener = new AuthListener(TOKEN_TYPE);
    }

    private void showToast(String msg) {
        ToastHelper.showToast(activity, msg);
    }

    private void saveToken(JSONObject response) {
        try {
            // A missing key makes getString throw, and the catch below swallows it, leaving the
            // SDK session unchanged.
            String accessToken = response.getString("access_token");
            String expires_in = response.getString("expires_in");
            String openId = response.getString("openid");
            if (!TextUtils.isEmpty(accessToken)
                    && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires_in);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    public String getAccessToken() {
        return (tencent != null) ? tencent.getAccessToken() : null;
    }

    public interface LoginListener {
        void onResult(String type, Object response);
    }

    public void setLoginListener(LoginListener listener) {
        if (listener != null) {
            loginListener = listener;
        }
    }

    public void login() {
        // Logging out first means each call starts a fresh authorization instead of reusing a
        // valid session.
        if (tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        authListener.setType(TOKEN_TYPE);
        tencent.login(activity, "all", authListener);
    }

    public void getUserInfo() {
        // Does nothing without a valid session, so it must run after saveToken has stored the
        // token.
        if (tencent != null && tencent.isSessionValid()) {
            authListener.setType(USER_INFO_TYPE);
            UserInfo info = new UserInfo(activity,
                    tencent.getQQToken());
            info.getUserInfo(authListener);
        }
    }

    public class AuthListener implements IUiListener {
        private String type = "";

        public AuthListener(String type) {
            this.type = type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void onCancel() {
            // Cancelling the user-info request is not reported.
            if (type.equals(TOKEN_TYPE)) {
                showToast(activity.getString(R.string.auth_cancel));
                if (loginListener != null) {
                    loginListener.onResult("cancel", null);
                }
            }
        }

        public void onComplete(Object response) {
            // Null and empty JSON responses both count as failures and are reported as "error",
            // whatever the current type.
            if (response == null) {
                showToast(activity.getString(R.string.auth_error));
                if (loginListener != null) {
                    loginListener.onResult("error", null);
                }
                return;
            }

            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                showToast(activity.getString(R.string.auth_error));
                if (loginListener != null) {
                    loginListener.onResult("error", null);
                }
                return;
            }

            // The order matters here. The listener sees the token response first, then saveToken
            // makes the session valid so getUserInfo can proceed. getUserInfo switches the type,
            // so the next onComplete is reported as "get_user_info".
            if (type.equals(TOKEN_TYPE)) {
                showToast(activity.getString(R.string.auth_succ));
                if (loginListener != null) {
                    loginListener.onResult(type, response);
                }
                saveToken(jsonResponse);
                getUserInfo();
            } else {
                if (loginListener != null) {
                    loginListener.onResult(type, response);
                }
            }
        }

        public void onError(UiError e) {
            // As with cancel, errors from the user-info request are not passed on.
            if (type.equals(TOKEN_TYPE)) {
                showToast(activity.getString(R.string.auth_error));
                if (loginListener != null) {
                    loginListener.onResult("error", null);
                }
            }
        }
    }
}
