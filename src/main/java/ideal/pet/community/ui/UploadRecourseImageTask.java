/*
 * Generates a fresh sign token, stores it on activity.recourse and uploads every image path with
 * it, passing the path count. ShareRecourseTask later sends the same token and count with the
 * post.
 */
package ideal.pet.community.ui;

import ideal.pet.api.AppUtil;

class UploadRecourseImageTask implements Runnable {
    final RecourseActivity activity;
    UploadRecourseImageTask(RecourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recourse.signToken = AppUtil.generateSignToken();
        activity.imageUploader.uploadImages(activity,
                activity.recourse.imagePaths,
                activity.recourse.signToken,
                activity.recourse.imagePaths.size(),
                600,
                1024,
                320, 320);
    }
}
