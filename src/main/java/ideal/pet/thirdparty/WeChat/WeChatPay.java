/*
 * Wraps WeChat payment as one shared instance. pay copies the order fields into a single reused
 * PayReq and sends it through the WeChat API. notifyResult forwards a payment outcome code to the
 * registered PayCallback.
 */
package ideal.pet.thirdparty.WeChat;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import ideal.pet.R;

public class WeChatPay {

	private static WeChatPay instance;

	private static String TAG = "WeChatPayHelper";
	
	public PayCallback listener;

	final IWXAPI api;
	private Context context;
	private PayReq payRequest;

	private WeChatPay(Context context) throws Exception {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, null);
		if (!api.isWXAppInstalled())
			throw new Exception(context.getString(R.string.WXAppInstall_none));
		if (!api.isWXAppSupportAPI())
			throw new Exception(context.getString(R.string.WXASupportAPI_error));
		payRequest = new PayReq();
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public static WeChatPay getInstance(Context context) throws Exception {
		// Creation happens once and keeps the application context, so later calls ignore their
		// context argument. If the constructor throws because WeChat is missing or too old,
		// instance stays null and the next call tries again.
		if (instance == null)
			instance = new WeChatPay(context.getApplicationContext());
		return instance;
	}

	private void sendRequest() {
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(payRequest);
	}

	private void fillRequest(String appId, String partnerId, String prepayId,
			String packageValue, String nonceStr, String timeStamp, String sign) {
		// The one request object is overwritten field by field on every pay call, so each send
		// carries only the latest order.
		payRequest.appId = appId;
		payRequest.partnerId = partnerId;
		payRequest.prepayId = prepayId;
		payRequest.packageValue = packageValue;
		payRequest.nonceStr = nonceStr;
		payRequest.timeStamp = timeStamp;
		payRequest.sign = sign;
	}
	// 通知结果
	public void notifyResult(int state) {
		// With no listener set, the outcome is dropped.
		if (listener != null) {
			listener.onResult(state);
		}
	}
	public interface PayCallback{
		void onResult(int state);
	}

	public void setListener(PayCallback callback){
		this.listener = callback;
	}
	
	public void pay(String appId, String partnerId, String prepayId,
			String packageValue, String nonceStr, String timeStamp, String sign) {
		fillRequest(appId, partnerId, prepayId, packageValue, nonceStr,
				timeStamp, sign);
		sendRequest();
	}

}
