/*
 * Runnable for TaskExecutor that asks DarenActivity's RankApi for one page of the daren daily
 * rank, ten per page, for BaseApplication.userId.
 */
package ideal.pet.discovery.ui.rank;

import ideal.pet.BaseApplication;

/**
 * 后台请求达人排行数据
 */
class DarenLoader implements Runnable {

    final DarenActivity activity;
    final int page;

    DarenLoader(DarenActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.dataManager.fetchDarenRankDaily(BaseApplication.userId, page, 10);
    }
}
