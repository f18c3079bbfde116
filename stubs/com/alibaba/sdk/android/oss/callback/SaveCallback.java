/*
 * Stand-in for the storage SDK's upload callback (no served package); called on the upload thread.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {

	public abstract void onSuccess(String objectKey);

	public abstract void onFailure(String objectKey, OSSException exception);

	public abstract void onProgress(String objectKey, int byteCount, int totalSize);
}
