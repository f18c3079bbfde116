/*
 * Stand-in for the QQ SDK's entry point (no served package; QQ is a sign-in and share service that
 * is not rebuilt). Sign-in answers as a user who confirms: the token comes from the sign-in service
 * (https://graph.qq.com/oauth2.0/authorize, the stand-in server), whose get_user_info takes it.
 * Shares are accepted and answered as sent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQService;
import com.tencent.connect.auth.QQToken;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			QQService.call("/oauth2.0/authorize?response_type=token&client_id=" + URLEncoder.encode(token.getAppId(), "UTF-8")
					+ "&scope=" + URLEncoder.encode(scope, "UTF-8"), listener);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerSent(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerSent(listener);
	}

	private static void answerSent(final IUiListener listener) {
		QQService.answer(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
