/*
 * Asks ArticleApi to remove a collection for BaseApplication.userId, sending the displayed
 * article's collectId as a string; WebArticleActivity starts it on a new thread.
 */
package ideal.pet.service;

import com.welvaNex.ArticleApi;

import ideal.pet.BaseApplication;

class CancelCollectArticleRunnable implements Runnable {
	final WebArticleActivity activity;

	CancelCollectArticleRunnable(WebArticleActivity webarticleactivity) {
		activity = webarticleactivity;
	}

	@Override
	public void run() {
		ArticleApi.getInstance().cancelCollect(BaseApplication.userId,
				String.valueOf(activity.article.collectId));
	}
}
