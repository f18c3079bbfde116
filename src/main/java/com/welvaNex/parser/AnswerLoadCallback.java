package com.welvaNex.parser;

import java.security.MessageDigest;

/**
 * Signs a request: the MD5 digest, in lower-case hex, of the sorted key string that ApiSigner
 * builds.
 */
public class AnswerLoadCallback {

	public static String sign(String str) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash = digest.digest(str.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
