/*
 * Posts an answer to the question whose id is read from activity.communityId at run time. It holds
 * the activity's monitor, like ReloadQuestionTask and SubmitCommentTask, so their calls do not
 * overlap.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;

class SubmitAnswerTask implements Runnable {
    final QuestionDetailActivity activity;
    final String content;
    SubmitAnswerTask(QuestionDetailActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        synchronized (activity) {
            CommunityApi.getInstance().addAnswer(
                    BaseApplication.userId, activity.communityId, content);
        }
    }
}
