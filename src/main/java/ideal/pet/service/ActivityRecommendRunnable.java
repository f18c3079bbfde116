/*
 * Carries a keyword, page, page size and refresh flag to wherever it is run, then asks the
 * activity's statistics object to load that article list and logs.
 */
package ideal.pet.service;

import android.util.Log;

class ActivityRecommendRunnable implements Runnable {
	final ArticleFragmentActivity activity;
	final String keyword;
	final int page;
	final int pageSize;
	final boolean refresh;

	ActivityRecommendRunnable(ArticleFragmentActivity articlefragmentactivity,
			String keyword1, int page1, int pageSize1, boolean flag) {
		activity = articlefragmentactivity;
		keyword = keyword1;
		page = page1;
		pageSize = pageSize1;
		refresh = flag;
	}

	@Override
	public void run() {
		// activity.statistics is read when the task runs, not when it is built, so the field must
		// be set before execution.
		activity.statistics.loadArticleList(keyword, page, pageSize, refresh);
		Log.w("ARZE", "run the getrecommendArticleList");
	}
}
