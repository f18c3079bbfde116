package com.evnotor.ubk.sdk.util;

/**
 * Maps the ad server's reply codes to the SDK's: 0 is success, and the server's codes are the
 * SDK's own.
 */
public class ErrorCodes {
	public static int translate(int code) {
		return code;
	}
}
