/*
 * Stand-in for the chat SDK's callback (no served package): the result of an operation that runs
 * on the SDK's worker thread (login, logout, send).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
