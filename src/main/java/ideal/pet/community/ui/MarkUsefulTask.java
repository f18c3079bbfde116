/*
 * Sets an answer's useful state for the current user through setUsefulWithCallback, with state
 * passed unchanged. It passes the task itself, so its Integer data, kept by WorkerThread, stays
 * reachable by whatever handles the reply.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class MarkUsefulTask extends WorkerThread<Integer> {
    final QuestionDetailActivity activity;
    final String answerId;
    final String state;
    MarkUsefulTask(QuestionDetailActivity activity, Integer data,
            String answerId, String state) {
        super(data);
        this.activity = activity;
        this.answerId = answerId;
        this.state = state;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().setUsefulWithCallback(
                BaseApplication.userId, answerId, state,
                this);
    }
}
