/*
 * Stand-in for the QQ app and its open platform (no served package; QQ is a sign-in and share
 * service that is not rebuilt): calls the sign-in service over HTTPS (graph.qq.com, the stand-in
 * server) on a worker thread and gives the JSON answer to the listener on the main thread; an
 * answer with a non-zero "ret", or none, goes to onError.
 */
package com.tencent.connect.auth;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class QQService {
	public static final String GRAPH = "https://graph.qq.com";

	private QQService() {
	}

	/** GETs GRAPH + pathAndQuery and answers the listener. */
	public static void call(final String pathAndQuery, final IUiListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = null;
				String failure;
				try {
					answer = new JSONObject(get(GRAPH + pathAndQuery));
					failure = answer.optInt("ret", 0) == 0 ? null : answer.optString("msg");
				} catch (Exception e) {
					failure = String.valueOf(e);
				}
				final JSONObject response = answer;
				final String error = failure;
				answer(new Runnable() {
					@Override
					public void run() {
						if (error == null) {
							listener.onComplete(response);
						} else {
							listener.onError(new UiError(response == null ? -1 : response.optInt("ret"), error, null));
						}
					}
				});
			}
		}, "QQService").start();
	}

	/** Runs the answer on the main thread. */
	public static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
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
