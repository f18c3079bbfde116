/*
 * Stand-in for the QQ SDK's callback (no served package).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
