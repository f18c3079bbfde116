/*
 * Asks the activity's requestManager for activities matching the captured keyword and page,
 * passing a constant 15 and the extra string, on whatever thread runs it.
 */
package ideal.pet.discovery.ui;

class ActivityListLoadRunnable implements Runnable {
    final ActivityListsActivity activity;
    final String keyword;
    final int pageIndex;
    final String extra;

    ActivityListLoadRunnable(ActivityListsActivity activity, String keyword, int pageIndex, String extra) {
        this.activity = activity;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.extra = extra;
    }

    @Override
    public void run() {
        activity.requestManager.fetchActivities(keyword, pageIndex, 15, extra);
    }
}
