/*
 * Stand-in for the storage SDK's bucket (no served package).
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;

public class OSSBucket {
	final OSSService service;
	final String name;

	public OSSBucket(OSSService service, String name) {
		this.service = service;
		this.name = name;
	}
}
