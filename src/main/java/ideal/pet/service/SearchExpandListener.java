/*
 * Only logs each expand and collapse of the service search item. Returning true from both lets the
 * action view open and close as usual.
 */
package ideal.pet.service;

import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
	final ServiceFragment fragment;

	SearchExpandListener(ServiceFragment servicefragment) {
		fragment = servicefragment;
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
