/*
 * Requests one page of answers for a question, with null as the last argument. It holds the
 * QuestionDetailActivity's monitor, which SubmitAnswerTask and SubmitCommentTask also take, so
 * these calls run one at a time per activity.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class ReloadQuestionTask implements Runnable {
    final QuestionDetailActivity activity;
    final String communityId;
    final int page;
    final int size;
    ReloadQuestionTask(QuestionDetailActivity activity, String communityId,
            int page, int size) {
        this.activity = activity;
        this.communityId = communityId;
        this.page = page;
        this.size = size;
    }

    @Override
    public void run() {
        synchronized (activity) {
            CommunityApi.getInstance().getAnswerList(communityId,
                    page, size, null);
        }

    }
}
