/*
 * Stand-in for the storage SDK's request signer (no served package): the app supplies the
 * Authorization value of each upload from the request's method, content MD5, content type, date,
 * OSS headers and resource.
 */
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {

	public abstract String generateToken(String httpMethod, String contentMd5, String contentType, String date,
			String ossHeaders, String resource);
}
