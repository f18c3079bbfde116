/*
 * Holds a comment's details until it is run, so sending the comment can be handed to an executor
 * instead of being made where the task is built.
 */
package ideal.pet.discovery.ui;

/**
 * Runnable that passes its four strings in order to userManager.sendComment, always with a
 * trailing 0.
 */
class ActiDetailCommentTask implements Runnable {
    private final ActiDetailNormalActivity activity;
    private final String activityId;
    private final String userId;
    private final String avatar;
    private final String content;

    ActiDetailCommentTask(ActiDetailNormalActivity activity, String activityId, String userId, String avatar, String content) {
        this.activity = activity;
        this.activityId = activityId;
        this.userId = userId;
        this.avatar = avatar;
        this.content = content;
    }

    @Override
    public void run() {
        // The content string is not checked here, so whatever the caller captured, empty or not,
        // reaches sendComment.
        activity.userManager.sendComment(activityId, userId, avatar,
                content, 0);
    }
}
