/*
 * Both callbacks return true, which lets the menu item's action view expand and collapse; a false
 * return from either would stop that change.
 */
package ideal.pet.shopping.ui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Lets the shop home's search box open and close.
 */
class ExpandListener implements MenuItemCompat.OnActionExpandListener {
	final ShoppingFragment fragment;

	ExpandListener(ShoppingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return true;
	}
}
