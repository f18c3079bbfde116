/*
 * Deletes one comment as the current user and passes the task itself to deleteComment. The Point
 * given as data is kept by WorkerThread and stays readable through the task.
 */
package ideal.pet.community.ui;

import android.graphics.Point;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class DeleteCommentTask extends WorkerThread<Point> {
    final QuestionDetailActivity activity;
    final String commentId;
    DeleteCommentTask(QuestionDetailActivity activity, Point data,
            String commentId) {
        super(data);
        this.activity = activity;
        this.commentId = commentId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().deleteComment(
                BaseApplication.userId, commentId, this);
    }
}
