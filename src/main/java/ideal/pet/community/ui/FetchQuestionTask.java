/*
 * Requests the details of one community question by id through the CommunityApi singleton. As a
 * plain Runnable, nothing here receives the result.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class FetchQuestionTask implements Runnable {
    final QuestionDetailActivity activity;
    final String questionId;
    FetchQuestionTask(QuestionDetailActivity activity, String questionId) {
        this.activity = activity;
        this.questionId = questionId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance()
                .getCommunityInfo(questionId);
    }
}
