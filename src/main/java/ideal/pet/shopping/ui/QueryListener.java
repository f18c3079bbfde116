/*
 * Collapses the search item before opening ShoppingGoodShow with the query as "keywords".
 */
package ideal.pet.shopping.ui;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

/**
 * The shop home's search box: a submitted query opens the goods list for those keywords.
 */
class QueryListener implements SearchView.OnQueryTextListener {
	final ShoppingFragment fragment;
	final SearchView searchView;
	final MenuItem item;

	QueryListener(ShoppingFragment fragment, SearchView searchView, MenuItem item) {
		this.fragment = fragment;
		this.searchView = searchView;
		this.item = item;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		item.collapseActionView();
		fragment.startActivity(new Intent(fragment.getActivity(), ShoppingGoodShow.class).putExtra("keywords", query));
		// Returning true marks the submit as handled, so the SearchView sends no search of its
		// own.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}
}
