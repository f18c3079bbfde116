/*
 * Runs the search for SearchActivity, asking for ten results per page. It reads keyword, page and
 * mode only when run, so they must be set before the task is executed.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.WorkerThread;

class LoadSearchTask extends WorkerThread<Integer> {
    final SearchActivity activity;
    LoadSearchTask(SearchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.communityManager.getCommunityList(null,
                activity.keyword, activity.page, 10, activity.mode,
                null, this);
    }
}
