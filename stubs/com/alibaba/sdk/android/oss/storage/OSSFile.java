/*
 * Stand-in for the storage SDK's file object (no served package): uploads the file's bytes with PUT
 * (one request; a resumed upload starts again).
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;

public class OSSFile {
	private final OSSBucket bucket;
	private final String objectKey;
	private File file;
	private String contentType;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File f = new File(path);
		if (!f.isFile()) {
			throw new FileNotFoundException(path);
		}
		this.file = f;
		this.contentType = contentType;
	}

	public void ResumableUploadInBackground(SaveCallback callback) {
		Upload.start(bucket, objectKey, file, contentType, callback);
	}
}
