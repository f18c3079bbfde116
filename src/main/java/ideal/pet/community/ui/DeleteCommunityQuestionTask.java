/*
 * Deletes a question by name for the current user from CommunityActivity. It hands deleteCommunity
 * the task itself, whose Integer data and webType were passed to the WorkerThread constructor.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class DeleteCommunityQuestionTask extends WorkerThread<Integer> {
    final CommunityActivity activity;
    final String name;
    DeleteCommunityQuestionTask(CommunityActivity activity, Integer data,
            int webType, String name) {
        super(data, webType);
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().deleteCommunity(
                BaseApplication.userId, name, this);
    }
}
