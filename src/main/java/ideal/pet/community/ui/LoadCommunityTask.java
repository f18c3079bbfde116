/*
 * Maps the tab number in the task data onto a page counter, a mode and a sort order. It sets the
 * code to that page, asks for ten questions and passes the task itself to getCommunityList.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.WorkerThread;

/**
 * Loads a page of the community tab selected by the task data.
 */
class LoadCommunityTask extends WorkerThread<Integer> {
    final CommunityActivity activity;
    LoadCommunityTask(CommunityActivity activity, Integer data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public void run() {
        // The Integer data must not be null, because comparing it with an int unboxes it; any
        // value outside 0 to 3 sends no request.
        if (getData() == 0) {
            setCode(activity.allPageNumber);
            activity.communityManager.getCommunityList(null, null,
                    activity.allPageNumber, 10, null, null, this);
        } else if (1 == getData()) {
            setCode(activity.newPageNumber);
            activity.communityManager.getCommunityList(null, null,
                    activity.newPageNumber, 10, null, "answer_num", this);
        } else if (2 == getData()) {
            // For example, data 2 with adviceTabPageNumber 3 sets code 3 and requests page 3 in
            // mode "yiliao".
            setCode(activity.adviceTabPageNumber);
            activity.communityManager.getCommunityList(null, null,
                    activity.adviceTabPageNumber, 10, "yiliao", null, this);
        } else if (3 == getData()) {
            setCode(activity.treatTabPageNumber);
            activity.communityManager.getCommunityList(null, null,
                    activity.treatTabPageNumber, 10, "yanghu", null, this);
        }
    }

}
