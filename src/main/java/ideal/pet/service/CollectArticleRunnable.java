/*
 * Asks ArticleApi to collect the displayed article for BaseApplication.userId, sending its id and
 * category; WebArticleActivity starts it on a new thread after its login check.
 */
package ideal.pet.service;

import com.welvaNex.ArticleApi;

import ideal.pet.BaseApplication;

class CollectArticleRunnable implements Runnable {
	final WebArticleActivity activity;

	CollectArticleRunnable(WebArticleActivity webarticleactivity) {
		activity = webarticleactivity;
	}

	@Override
	public void run() {
		ArticleApi.getInstance().collectArticle(BaseApplication.userId,
				activity.article.id, activity.article.category);
	}
}
