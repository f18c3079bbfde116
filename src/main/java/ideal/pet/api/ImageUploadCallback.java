/*
 * Callback for one queued OSS image upload: success notifies type 12 with a null task, failure
 * notifies type 12 with a task named "error", and progress is only logged.
 */
package ideal.pet.api;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import ideal.util.Logger;

class ImageUploadCallback extends SaveCallback {
    final AbstractOssUploader owner;

    ImageUploadCallback(AbstractOssUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String uploadFilePath) {
        Logger.log("[onSuccess] - " + uploadFilePath + " upload success!");
        // Under the listeners' lock: the uploads end on the storage SDK's own threads, at times at
        // once, and the screens count them.
        this.owner.notifyListeners(12, null);
    }

    @Override
    public void onFailure(String uploadFilePath, OSSException ossException) {
        Logger.log("[onFailure] - upload " + uploadFilePath + " failed!\n" + ossException.toString());
        TaskHolder holder = new TaskHolder();
        holder.name = "error";
        this.owner.notifyListeners(12, holder);
    }

    @Override
    public void onProgress(String uploadFilePath, int currentSize, int totalSize) {
        Logger.log("[onProgress] - current upload " + uploadFilePath + " bytes: " + currentSize + " in total: " + totalSize);
    }
}
