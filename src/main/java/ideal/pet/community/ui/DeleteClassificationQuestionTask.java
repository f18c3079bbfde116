/*
 * Deletes the question called name for the current user and hands deleteCommunity the task itself,
 * whose Integer data and webType went to the WorkerThread constructor.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class DeleteClassificationQuestionTask extends WorkerThread<Integer> {
    final ClassificationActivity activity;
    final String name;
    DeleteClassificationQuestionTask(ClassificationActivity activity, Integer data,
            int webType, String name) {
        super(data, webType);
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {

        // The code is taken from selectedPosition when the task runs, not when it is built, so the
        // position recorded is the one current at run time.
        setCode(activity.selectedPosition);

        CommunityApi.getInstance().deleteCommunity(
                BaseApplication.userId, name, this);

    }
}
