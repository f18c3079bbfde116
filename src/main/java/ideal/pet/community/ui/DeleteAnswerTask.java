/*
 * Deletes one answer as the current BaseApplication user and passes the task itself to
 * deleteAnswer, so whatever handles the reply can read back the Integer data given to the
 * WorkerThread constructor.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class DeleteAnswerTask extends WorkerThread<Integer> {
    final QuestionDetailActivity activity;
    final String answerId;
    DeleteAnswerTask(QuestionDetailActivity activity, Integer data,
            String answerId) {
        super(data);
        this.activity = activity;
        this.answerId = answerId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().deleteAnswer(
                BaseApplication.userId, answerId, this);
    }
}
