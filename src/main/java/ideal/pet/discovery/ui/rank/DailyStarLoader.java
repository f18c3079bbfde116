/*
 * Runnable that, when run, asks the activity's request manager for one page of the daily praise
 * rank, filtered by keyword, ten entries per page, for BaseApplication.userId.
 */
package ideal.pet.discovery.ui.rank;

import ideal.pet.BaseApplication;

/**
 * 后台请求每日之星排行数据
 */
class DailyStarLoader implements Runnable {

    final DailyStarActivity activity;
    final String keyword;
    final int page;

    DailyStarLoader(DailyStarActivity activity, String keyword, int page) {
        this.activity = activity;
        this.keyword = keyword;
        this.page = page;
    }

    @Override
    public void run() {
        activity.requestManager.fetchPraiseRankDaily(BaseApplication.userId, keyword, page, 10);
    }
}
