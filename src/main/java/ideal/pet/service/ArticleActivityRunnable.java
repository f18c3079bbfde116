/*
 * Passes a keyword, page and page size to the search method of ArticleActivity's statistics
 * object, which is read when the task runs rather than when it is built.
 */
package ideal.pet.service;

class ArticleActivityRunnable implements Runnable {
	final ArticleActivity activity;
	final String keyword;
	final int page;
	final int pageSize;

	ArticleActivityRunnable(ArticleActivity articleactivity, String keyword1,
			int page1, int pageSize1) {
		activity = articleactivity;
		keyword = keyword1;
		page = page1;
		pageSize = pageSize1;
	}

	@Override
	public void run() {
		activity.statistics.search(keyword, page, pageSize);
	}
}
