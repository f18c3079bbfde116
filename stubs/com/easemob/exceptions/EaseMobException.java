/*
 * Stand-in for the chat SDK's exception (no served package), with the error codes the app's
 * callers test (see EMChatManager's constants).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
