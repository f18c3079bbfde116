/*
 * Callback for a resumable video upload that, once the video is stored, uploads the related image
 * as two JPEG objects through the same OSS service. Those image uploads report through
 * ImageUploadCallback as type 12. A successful video upload notifies no one by itself, while a
 * failed one notifies type 14 with a task named "error".
 */
package ideal.pet.api;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

class VideoUploadCallback extends SaveCallback {
    final AbstractOssUploader owner;
    final OSSService ossService;
    /**
     * videoPath holds the srcImagePath passed to uploadVideo, which is the image file that gets
     * uploaded, not the video.
     */
    final String videoPath;
    final String objectName;
    final int imageWidth;
    final int imageHeight;
    final int thumbWidth;
    final int thumbHeight;

    VideoUploadCallback(AbstractOssUploader owner, OSSService ossService, String videoPath, String objectName, int imageWidth, int imageHeight, int thumbWidth, int thumbHeight) {
        this.owner = owner;
        this.ossService = ossService;
        this.videoPath = videoPath;
        this.objectName = objectName;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    @Override
    public void onSuccess(String uploadFilePath) {
        Log.d(AbstractOssUploader.logTag, "[onSuccess] - " + uploadFilePath + "video-- upload success!");
        // The loop runs once, with i = 0: for objectName v, the image goes up as v_0.jpg at
        // imageWidth×imageHeight and as v_0s.jpg at thumbWidth×thumbHeight.
        for (int i = 0; i < 1; i++) {
            String imageSrcPath = this.videoPath;
            String targetImagePath = this.objectName + "_" + i + ".jpg";
            this.owner.uploadImageToOss(this.ossService, imageSrcPath, targetImagePath, this.imageWidth, this.imageHeight);
            String objectName = this.objectName + "_" + i + "s.jpg";
            this.owner.uploadImageToOss(this.ossService, imageSrcPath, objectName, this.thumbWidth, this.thumbHeight);
        }
    }

    @Override
    public void onFailure(String uploadFilePath, OSSException ossException) {
        Log.e(AbstractOssUploader.logTag, "[onFailure] - upload " + uploadFilePath + " failed!\n" + ossException.toString());
        ossException.printStackTrace();
        ossException.getException().printStackTrace();
        TaskHolder holder = new TaskHolder();
        holder.name = "error";
        this.owner.notifyListeners(14, holder);
    }

    @Override
    public void onProgress(String uploadFilePath, int currentSize, int totalSize) {
        Log.d(AbstractOssUploader.logTag, "[onProgress] - current upload " + uploadFilePath + " bytes: " + currentSize + " in total: " + totalSize);
    }
}
