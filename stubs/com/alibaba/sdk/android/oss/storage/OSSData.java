/*
 * Stand-in for the storage SDK's in-memory object (no served package): uploads its bytes with PUT.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;

public class OSSData {
	private final OSSBucket bucket;
	private final String objectKey;
	private byte[] data;
	private String contentType;

	public OSSData(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public void uploadInBackground(SaveCallback callback) {
		Upload.start(bucket, objectKey, data, contentType, callback);
	}
}
