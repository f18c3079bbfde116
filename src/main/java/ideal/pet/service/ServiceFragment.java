/*
 * Hosts two tabs in one frame, switched by clicks on the TopTitle's bottom: index 0 shows
 * ArticleFragment and index 1 shows AskFragment. onCreateView always puts a fresh ArticleFragment
 * in place. The options menu adds a search view whose text and expand events go to
 * SearchQueryListener and SearchExpandListener, both of which receive this fragment.
 */
package ideal.pet.service;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ideal.pet.R;
import ideal.view.TopTitle;

public class ServiceFragment extends Fragment implements View.OnClickListener, TopTitle.OnBottomClickListener {
	
	private TopTitle topTitle;

	private ArticleFragment articleFragment;
	private AskFragment askFragment;
	private View rootView;

	

	private void findViews() {
		topTitle = (TopTitle) rootView.findViewById(R.id.discover_ui_toptitle);
	}

	private void bindListeners() {
		topTitle.setOnBottomClickListener(this);
	}

	private void showArticles() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Always creates a new ArticleFragment and replaces whatever instance onBottomClick kept.
		articleFragment = new ArticleFragment();
		ft.replace(R.id.discover_ui_framelayout, articleFragment);
		ft.commit();
	}

	/**
	 * Any index other than 0 or 1 is ignored, and the transaction is left uncommitted.
	 */
	@Override
	public void onBottomClick(int index) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		// Instances are kept, so switching back reuses the same fragment. AskFragment keeps its
		// rootView, so its views survive the switch.
		switch (index) {
		case 0:
			if (articleFragment == null) {
				articleFragment = new ArticleFragment();
			}
			ft.replace(R.id.discover_ui_framelayout, articleFragment);
			ft.commit();
			break;
		case 1:
			if (askFragment == null) {
				askFragment = new AskFragment();
			}
			ft.replace(R.id.discover_ui_framelayout, askFragment);
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_shopping_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		// Either the menu item or its action view can be missing; both are checked before the
		// listeners are attached.
		if (searchItem != null) {

			SearchManager sm = (SearchManager) getActivity().getSystemService(
					getActivity().SEARCH_SERVICE);
			final SearchView searchView = (SearchView) searchItem.getActionView();

			if (searchView != null) {
				searchView.setQueryHint(getString(R.string.search_hint));
				searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView,
						searchItem));
				MenuItemCompat.setOnActionExpandListener(searchItem, new SearchExpandListener(this));
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated on every call, unlike AskFragment's kept view, so findViews and
		// bindListeners run again each time.
		rootView = inflater.inflate(R.layout.fragment_services, null);
		findViews();
		bindListeners();
		showArticles();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


}
