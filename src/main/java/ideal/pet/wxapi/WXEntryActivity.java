/*
 * Receives WeChat SDK callbacks in a blank, title-less activity and turns each result into a toast
 * and stored preferences. onCreate and onNewIntent both pass the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. A successful login
 * stores RESULT_OK and the authorization code under "WECHAT_ASSCESSTOKEN", and a successful share
 * stores its transaction id. Every response closes the activity.
 */
package ideal.pet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import ideal.util.PreferencesHelper;
import ideal.pet.R;

/** 微信客户端回调activity示例 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
    private SharedPreferences sp;
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set; the empty View gives the activity something to show while the callback runs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = new View(this);
		setContentView(view);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	
		// Dispatches the intent to onReq or onResp with this activity as the handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Only login and share results are handled; any other type, or an error code not listed,
	 * closes the activity without a toast or stored data.
	 */
	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {// 微信回调授权信息
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, getString(R.string.auth_refuse), Toast.LENGTH_SHORT).show();
				break;
				
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
				break;
				
			case BaseResp.ErrCode.ERR_OK:	
				// The cast holds because the response type was checked as COMMAND_SENDAUTH above.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				// 授权成功
				Toast.makeText(this, getString(R.string.auth_succ), Toast.LENGTH_SHORT).show();
				sp = getSharedPreferences("WECHAT_ASSCESSTOKEN", MODE_PRIVATE);
		        if(sp!=null){
		            SharedPreferences.Editor editor = sp.edit();
		            // Both values go through the same editor; each commit writes synchronously, so
		            // after the second one both RESULT_OK and the code are on disk.
		            editor.putInt("RESULT_OK", Activity.RESULT_OK).commit();
		            editor.putString("Code", sendResp.code).commit();
		        }
				break;
				
			default:
				break;				
			}
			
		} else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {// 微信回调发送分享是否成功的状态
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 分享成功
				Toast.makeText(this, getString(R.string.share_succ), Toast.LENGTH_SHORT).show();
				// Only a successful share records its transaction id; failed shares reach finish
				// with nothing stored.
				PreferencesHelper.putString(this, "WX_transaction", resp.transaction);
			}
		}
		
		finish();
	}
}
