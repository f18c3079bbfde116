/*
 * Logs each expand and collapse of an action-view menu item owned by ArticleFragment and returns
 * true so both happen; the stored fragment is never read.
 */
package ideal.pet.service;

import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.MenuItem;

class FragmentActionExpandListener implements MenuItemCompat.OnActionExpandListener {
	final ArticleFragment fragment;

	FragmentActionExpandListener(ArticleFragment articlefragment) {
		fragment = articlefragment;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		Log.d("DebugTag", "onMenuItemActionCollapse");
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		Log.d("DebugTag", "onMenuItemActionExpand");
		return true;
	}
}
