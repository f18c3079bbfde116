/*
 * Stand-in for the storage SDK's signing helper (no served package): "OSS <key id>:<signature>",
 * the signature being the Base64 of the HMAC-SHA1 of the text with the key secret.
 */
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	public static String generateToken(String accessKeyId, String accessKeySecret, String textToSign) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(accessKeySecret.getBytes(utf8), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(textToSign.getBytes(utf8)), Base64.NO_WRAP);
			return "OSS " + accessKeyId + ":" + signature;
		} catch (Exception e) {
			throw new IllegalStateException("HmacSHA1 unavailable", e);
		}
	}
}
