/*
 * Requests ten questions per page for the activity's classification and mode, using the page
 * counter of the chosen list and handing the task itself to getCommunityList.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.WorkerThread;

/**
 * Loads a page of questions for a classification; type 1 sorts by answer count.
 */
class LoadClassificationTask extends WorkerThread<Integer> {
    final ClassificationActivity activity;
    final int type;
    LoadClassificationTask(ClassificationActivity activity, Integer data,
            int type) {
        super(data);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        // The code is set to the page being requested; for example, type 1 with hottestPage 2
        // gives code 2 and requests page 2. A type other than 0 or 1 sends nothing.
        if (type == 0) {
            setCode(activity.newestPage);
            activity.communityApi.getCommunityList(activity.classification, null,
                    activity.newestPage, 10, activity.mode, null, this);
        } else if (1 == type) {
            setCode(activity.hottestPage);
            activity.communityApi.getCommunityList(activity.classification, null,
                    activity.hottestPage, 10, activity.mode, "answer_num",
                    this);
        }
    }
}
