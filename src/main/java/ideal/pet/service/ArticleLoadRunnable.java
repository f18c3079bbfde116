/*
 * Requests an article's detail from ArticleApi, sending BaseApplication.userId when the session is
 * logged in and null otherwise. WebArticleActivity.fetchArticle builds it with a category and an
 * id, which land in the fields named url and title.
 */
package ideal.pet.service;

import com.welvaNex.ArticleApi;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;

class ArticleLoadRunnable implements Runnable {
	final WebArticleActivity activity;
	final String url;
	final String title;

	ArticleLoadRunnable(WebArticleActivity webarticleactivity, String url1,
			String title1) {
		activity = webarticleactivity;
		url = url1;
		title = title1;
	}

	@Override
	public void run() {
		if (SessionManager.getInstance(activity).isLoggedIn())
			ArticleApi.getInstance().loadArticleDetail(BaseApplication.userId, url,
					title);
		else
			ArticleApi.getInstance().loadArticleDetail(null, url, title);
	}
}
