/*
 * Stand-in for the WeChat app that the SDK talks to (no served package; WeChat is a sign-in, share
 * and payment service that is not rebuilt). It counts as installed and answers each request the
 * way WeChat hands answers back: it starts the app's <package>.wxapi.WXEntryActivity (sign-in,
 * share) or <package>.wxapi.WXPayEntryActivity (payment) with the answer in the intent, and
 * handleIntent() there turns it into the response.
 * - sign-in: a user who confirms; the code comes from the sign-in service
 *   (https://open.weixin.qq.com/connect/oauth2/authorize, the stand-in server), whose
 *   api.weixin.qq.com OAuth endpoints take it; no answer from the service is a failed sign-in;
 * - share: accepted and answered as sent;
 * - payment: answered unpaid (the user cancels) unless a test called WXAPIFactory.setPaidForTest(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class WXApiStandIn implements IWXAPI {
	private static final String SIGN_IN_SERVICE = "https://open.weixin.qq.com/connect/oauth2/authorize";
	/** The API level reported: high enough for sharing to the timeline. */
	private static final int SUPPORTED_API = 0x21020001;
	private static final String EXTRA_TYPE = "wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "wxapi_baseresp_transaction";
	private static final String EXTRA_CODE = "wxapi_sendauth_resp_code";
	private static final String EXTRA_STATE = "wxapi_sendauth_resp_state";
	private static final String EXTRA_PREPAY_ID = "wxapi_payresp_prepayid";

	private final Context context;
	private String appId;

	WXApiStandIn(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORTED_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req instanceof SendAuth.Req) {
			final SendAuth.Req auth = (SendAuth.Req) req;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent answer = answer(".wxapi.WXEntryActivity", auth);
					try {
						JSONObject grant = new JSONObject(get(SIGN_IN_SERVICE + "?appid=" + encode(appId)
								+ "&response_type=code&scope=" + encode(auth.scope) + "&state=" + encode(auth.state)));
						answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
						answer.putExtra(EXTRA_CODE, grant.getString("code"));
						answer.putExtra(EXTRA_STATE, auth.state);
					} catch (Exception e) {
						answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
					}
					deliver(answer);
				}
			}, "WXApiStandIn").start();
		} else if (req instanceof SendMessageToWX.Req) {
			Intent answer = answer(".wxapi.WXEntryActivity", req);
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			deliver(answer);
		} else if (req instanceof PayReq) {
			Intent answer = answer(".wxapi.WXPayEntryActivity", req);
			answer.putExtra(EXTRA_ERR_CODE, WXAPIFactory.paidForTest ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			deliver(answer);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp;
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			resp = auth;
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp();
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			PayResp pay = new PayResp();
			pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp = pay;
			break;
		default:
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}

	private Intent answer(String activity, BaseReq req) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		return intent;
	}

	private void deliver(final Intent answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(answer);
			}
		});
	}

	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static String get(String url) throws java.io.IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
