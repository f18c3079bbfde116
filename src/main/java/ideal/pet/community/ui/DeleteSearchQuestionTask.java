package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

/**
 * Deletes one of the user's own questions from the search results; the row index goes along as
 * the task data.
 */
class DeleteSearchQuestionTask extends WorkerThread<Integer> {
    final String communityId;

    DeleteSearchQuestionTask(Integer row, String communityId) {
        super(row);
        this.communityId = communityId;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().deleteCommunity(BaseApplication.userId, communityId, this);
    }
}
