/*
 * Fragment counterpart of ActivityRecommendRunnable: when run, asks the fragment's statistics
 * object to load the article list for the stored keyword, page, page size and refresh flag, then
 * logs.
 */
package ideal.pet.service;

import android.util.Log;

class FragmentRecommendRunnable implements Runnable {
	final ArticleFragment fragment;
	final String keyword;
	final int page;
	final int pageSize;
	final boolean refresh;

	FragmentRecommendRunnable(ArticleFragment articlefragment,
			String keyword1, int page1, int pageSize1, boolean flag) {
		fragment = articlefragment;
		keyword = keyword1;
		page = page1;
		pageSize = pageSize1;
		refresh = flag;
	}

	@Override
	public void run() {
		fragment.statistics.loadArticleList(keyword, page, pageSize, refresh);
		Log.w("ARZE", "run the getrecommendArticleList");
	}
}
