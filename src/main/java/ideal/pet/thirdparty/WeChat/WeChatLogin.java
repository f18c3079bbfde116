/*
 * Drives WeChat login. login sends an OAuth authorization request to the WeChat app,
 * requestAccessToken exchanges an authorization code for a token, and requestUserInfo uses a token
 * and open ID. Each request runs as a task on TaskExecutor and reads this object's URLs and
 * listener. A listener must therefore be set beforehand, or the raw "Access_token" and
 * "Access_UserInfo" results go unseen.
 */
package ideal.pet.thirdparty.WeChat;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

public class WeChatLogin {

	private static String TAG = "WeChatPayHelper";

	final IWXAPI api;
    private static String SCOPE = "snsapi_userinfo";
    private static String STATE = "app_wechat_login";
	private SendAuth.Req authRequest;
	LoginCallback listener;
	/**
	 * The URL already carries a query string, so the tasks append further parameters starting with
	 * "&".
	 */
	String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&grant_type=authorization_code";
	String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?lang=zh_CN";
	private Context appContext;
	
	public WeChatLogin(Context context) {		
		appContext = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(appContext, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void login() throws Exception { 
		// Both checks throw with a localized message before anything is sent.
		if (!api.isWXAppInstalled())
			throw new Exception(appContext.getString(R.string.WXAppInstall_none));
		if (!api.isWXAppSupportAPI())
			throw new Exception(appContext.getString(R.string.WXASupportAPI_error));
		if(authRequest == null) {
			authRequest = new SendAuth.Req();
		}
		authRequest.scope = SCOPE ;
		authRequest.state = STATE;
		api.sendReq(authRequest);
	}
	public interface LoginCallback{
		void onResult(String type, String infoString);
	}

	public void setListener(LoginCallback callback){
		// A null callback is ignored, so a listener once set cannot be cleared here.
		if(callback != null){
			listener = callback;
		}
	}
	
	public void requestAccessToken(String code){
		TaskExecutor.execute(new AccessTokenTask(this, code));         
	}
	
	public void requestUserInfo(String access_token, String openid){
		TaskExecutor.execute(new UserInfoTask(this, access_token, openid));         
	}

}
