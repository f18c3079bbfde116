/*
 * Runnable that, when run, asks the history activity's request manager for one page of praise rank
 * history, ten per page, for BaseApplication.userId.
 */
package ideal.pet.discovery.ui.rank;

import ideal.pet.BaseApplication;

/**
 * 后台请求每日之星历史排行数据
 */
class DailyStarHistoryLoader implements Runnable {

    final DailyStarHistoryActivity activity;
    final int page;

    DailyStarHistoryLoader(DailyStarHistoryActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.requestManager.fetchPraiseRankHistory(BaseApplication.userId, page, 10);
    }
}
