/*
 * Turns a submitted search query into a new ArticleActivity screen, passing the query as the
 * "keyword" extra; typing alone does nothing. On submit it records an analytics event, drops
 * keyboard focus, launches the screen and collapses the search item.
 */
package ideal.pet.service;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;

class ActivitySearchListener implements SearchView.OnQueryTextListener {
	final ArticleFragmentActivity activity;
	final SearchView searchView;
	final MenuItem searchItem;

	ActivitySearchListener(ArticleFragmentActivity articlefragmentactivity, SearchView searchview,
			MenuItem menuitem) {
		activity = articlefragmentactivity;
		searchView = searchview;
		searchItem = menuitem;
	}

	@Override
	public boolean onQueryTextChange(String key) {
		// Returning true marks each keystroke as handled, so SearchView runs no default action for
		// it.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String key) {
		Log.w("httpResut", (new StringBuilder())
				.append("httpResult------------->").append(key).toString());
		com.stats.agent.Analytics.onEvent(activity, "SearchArticle");
		// Clearing focus before the launch hides the soft keyboard.
		searchView.clearFocus();
		Intent intent = new Intent();
		intent.setClass(activity, ArticleActivity.class);
		intent.putExtra("keyword", key);

		activity.startActivity(intent);
		// collapseActionView is called only on API 14 and above; older devices leave the search
		// view expanded.
		if (android.os.Build.VERSION.SDK_INT >= 14)
			searchItem.collapseActionView();
		return true;
	}
}
