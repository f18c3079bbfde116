/*
 * Stand-in for the chat SDK's file transfer callback (no served package).
 */
package com.easemob.cloud;

public interface CloudOperationCallback {
	void onSuccess(String result);

	void onError(String message);

	void onProgress(int progress);
}
