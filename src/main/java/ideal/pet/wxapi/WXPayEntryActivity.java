/*
 * Receives WeChat's payment response intents. onCreate and onNewIntent both pass the intent to
 * handleIntent, which calls back onReq or onResp. onResp forwards the error code to WeChatPay and
 * closes this blank, untitled screen. Requests are ignored.
 */
package ideal.pet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import ideal.pet.thirdparty.WeChat.WeChatPay;

/** WeChat's callback after a payment: hands the result code (0 paid, -1 failed, -2 cancelled) to WeChatPay's listener. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new View(this));
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest response.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// An exception thrown while notifying is only printed, so the activity still finishes.
		try {
			WeChatPay.getInstance(this).notifyResult(resp.errCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
