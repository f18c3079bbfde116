/*
 * Runnable that asks PointsActivity's IntegralApi for the ranking with a count of 20 for
 * BaseApplication.userId; it takes no page.
 */
package ideal.pet.discovery.ui.rank;

import ideal.pet.BaseApplication;

/**
 * 后台请求积分排行数据
 */
class PointsLoader implements Runnable {

    final PointsActivity activity;

    PointsLoader(PointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.shopManager.loadIntegralRank(BaseApplication.userId, 20);
    }
}
