/*
 * When run, loads the current user's collection list through the activity's shopManager, passing
 * the activity's current page and the constant 10.
 */
package ideal.pet.service;

import ideal.pet.BaseApplication;

class CollectedArticleLoader implements Runnable {
	final ArticleListActivity activity;

	CollectedArticleLoader(ArticleListActivity articlelistactivity) {
		activity = articlelistactivity;
	}

	@Override
	public void run() {
		activity.shopManager.loadCollectList(BaseApplication.userId,
				activity.page, 10);
	}
}
