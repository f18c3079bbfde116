package com.evnotor.ubk.sdk.net.client;

/**
 * The outcome of posting an activation record: the server's reply, or the HTTP failure code
 * (-1 when nothing came back).
 */
public interface ActiveCallback {
	void onSuccess(String reply);

	void onFailure(int code);
}
