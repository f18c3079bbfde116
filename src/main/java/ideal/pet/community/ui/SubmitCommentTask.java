/*
 * Posts a comment on an answer as the current user, passing replyUserId through, under the
 * activity's monitor shared with ReloadQuestionTask and SubmitAnswerTask. The AnswerInfo data,
 * code and requestId go to the WorkerThread constructor, and the task passes itself to addComment
 * so they stay readable when the reply is handled.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.AnswerInfo;

class SubmitCommentTask extends WorkerThread<AnswerInfo> {
    final QuestionDetailActivity activity;
    final String answerId;
    final String content;
    final String replyUserId;
    SubmitCommentTask(QuestionDetailActivity activity, AnswerInfo data,
            String code, int requestId,String answerId,
            String content, String replyUserId) {
        super(data, code, requestId);
        this.activity = activity;
        this.answerId = answerId;
        this.content = content;
        this.replyUserId = replyUserId;
    }

    @Override
    public void run() {
        synchronized (activity) {
            CommunityApi.getInstance().addComment(
                    BaseApplication.userId, answerId,
                    content, replyUserId, this);
        }
    }
}
