/*
 * Submits the recourse post for the current user with its category, title, content, pet id, sign
 * token and image count. signToken is the one UploadRecourseImageTask stores, so the upload must
 * run first. recourse.pet and imagePaths must be non-null.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;

class ShareRecourseTask implements Runnable {
    final RecourseActivity activity;
    ShareRecourseTask(RecourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.communityApi.addInfo(BaseApplication.userId,
                activity.recourse.category, activity.recourse.title,
                activity.recourse.content, activity.recourse.pet.petId,
                activity.recourse.signToken, activity.recourse.imagePaths.size());
    }
}
