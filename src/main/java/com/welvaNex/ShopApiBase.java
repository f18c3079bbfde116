/*
 * Provides shared plumbing for the API singletons: request posts a body and wraps the reply, sign
 * delegates to ApiSigner, and dispatch passes each result code and holder to every registered
 * ResultCallback.
 */
package com.welvaNex;

import com.welvaNex.parser.ApiSigner;

import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.net.HttpUtils;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class ShopApiBase {
	protected CopyOnWriteArrayList<ResultCallback> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Blocks until the post returns; an IOException propagates to the caller, and a null reply
	 * leaves the holder's name unset.
	 */
	public TaskHolder request(String url, String body) throws IOException {
		TaskHolder mgr = new TaskHolder();
		String content = HttpUtils.post(url, body);
		if (content != null) {
			mgr.name = content;
		}
		return mgr;
	}

	public String sign(JSONObject json, JSONObject object) {
		return ApiSigner.signParams(json, object);
	}

	/**
	 * Callbacks run one after another on the thread that called the API method.
	 */
	public void dispatch(int action, TaskHolder object) {
		synchronized (listeners) {
			for (ResultCallback cb : listeners) {
				cb.onResult(action, object);
			}
		}
	}

	public void addListener(ResultCallback listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ResultCallback listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}
}
