/*
 * Stand-in for the QQ SDK's user info request (no served package): the signed-in user's profile
 * from https://graph.qq.com/user/get_user_info (the stand-in server).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQService;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.net.URLEncoder;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		try {
			QQService.call("/user/get_user_info?access_token=" + URLEncoder.encode(token.getAccessToken(), "UTF-8")
					+ "&oauth_consumer_key=" + URLEncoder.encode(token.getAppId(), "UTF-8")
					+ "&openid=" + URLEncoder.encode(token.getOpenId(), "UTF-8"), listener);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
