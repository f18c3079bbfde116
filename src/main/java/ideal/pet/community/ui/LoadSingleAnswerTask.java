/*
 * Requests one answer by its answerId through the CommunityApi singleton on an executor thread. No
 * callback is passed, so nothing in this task receives the answer.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

/**
 * Requests a single answer by answerId through the CommunityApi singleton.
 */
class LoadSingleAnswerTask implements Runnable {
    final QuestionDetailActivity activity;
    final String answerId;
    LoadSingleAnswerTask(QuestionDetailActivity activity, String answerId) {
        this.activity = activity;
        this.answerId = answerId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().getSingleAnswer(
                answerId);
    }
}
