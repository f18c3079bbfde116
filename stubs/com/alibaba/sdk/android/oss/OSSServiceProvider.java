/*
 * Stand-in for the storage SDK's service holder (no served package): one service per process.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService service = new OSSService();

	public static OSSService getService() {
		return service;
	}
}
