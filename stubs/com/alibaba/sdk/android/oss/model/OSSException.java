/*
 * Stand-in for the storage SDK's upload failure (no served package).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String message, Exception cause) {
		super(message, cause);
	}

	/** The failure underneath (the I/O error or the service's answer). */
	public Exception getException() {
		return getCause() instanceof Exception ? (Exception) getCause() : this;
	}
}
