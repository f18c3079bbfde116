package ideal.pet.community.ui;

import ideal.pet.community.api.WorkerThread;

/**
 * Loads a page of the community tab selected by the task data.
 */
class LoadCommunityTask extends WorkerThread<Integer> {
    /**
     * data selects the tab: 0 newest, 1 by answer count, 2 mode "yiliao", 3 mode "yanghu". Each
     * request is 10 items long.
     */
    final CommunityActivity activity;
    LoadCommunityTask(CommunityActivity activity, Integer data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public void run() {
        // getData() is unboxed for each comparison, so null data throws NullPointerException.
        // Values outside 0 to 3 send nothing.
        if (getData() == 0) {
            setCode(activity.newestPage);
            activity.communityApi.getCommunityList(null, null,
                    activity.newestPage, 10, null, null, this);
        } else if (1 == getData()) {
            setCode(activity.hottestPage);
            activity.communityApi.getCommunityList(null, null,
                    activity.hottestPage, 10, null, "answer_num", this);
        } else if (2 == getData()) {
            setCode(activity.medicalPage);
            activity.communityApi.getCommunityList(null, null,
                    activity.medicalPage, 10, "yiliao", null, this);
        } else if (3 == getData()) {
            setCode(activity.carePage);
            activity.communityApi.getCommunityList(null, null,
                    activity.carePage, 10, "yanghu", null, this);
        }
    }

}
