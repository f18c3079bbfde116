/*
 * When run, calls shopManager.loadArticleList with the activity's category and page, the constant
 * 10 and false; both fields are read at run time.
 */
package ideal.pet.service;

class ArticleLoader implements Runnable {
	final ArticleListActivity activity;

	ArticleLoader(ArticleListActivity articlelistactivity) {
		activity = articlelistactivity;
	}

	@Override
	public void run() {
		activity.shopManager.loadArticleList(activity.category, 10, activity.page,
				false);
	}
}
