/*
 * Typing in the service search box only logs the text. Submitting logs it, records a
 * "SearchArticle" analytics event, takes focus off the view and opens ArticleActivity with the
 * text as "keyword".
 */
package ideal.pet.service;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	final ServiceFragment fragment;
	final SearchView searchView;
	final MenuItem searchItem;

	SearchQueryListener(ServiceFragment servicefragment,
			SearchView searchview, MenuItem menuitem) {
		fragment = servicefragment;
		searchView = searchview;
		searchItem = menuitem;
	}

	@Override
	public boolean onQueryTextChange(String key) {
		Log.w("httResult", (new StringBuilder())
				.append("httpResult----------------->").append(key).toString());
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String key) {
		Log.w("httpResut", (new StringBuilder())
				.append("httpResult------------->").append(key).toString());
		com.stats.agent.Analytics.onEvent(fragment.getActivity(), "SearchArticle");
		searchView.clearFocus();
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), ArticleActivity.class);
		intent.putExtra("keyword", key);

		fragment.startActivity(intent);
		// collapseActionView is called only on API 14 or later; below that the item is left as it
		// is.
		if (android.os.Build.VERSION.SDK_INT >= 14)
			searchItem.collapseActionView();
		// Returning true tells the SearchView the submit was handled, so it starts no search of
		// its own.
		return true;
	}
}
