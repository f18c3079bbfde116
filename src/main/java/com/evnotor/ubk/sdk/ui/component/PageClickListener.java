package com.evnotor.ubk.sdk.ui.component;

import android.view.View;

/**
 * A click on a page's button acts on the ad of the page being shown.
 */
class PageClickListener implements View.OnClickListener {
	final AdPagerAdapter owner;

	PageClickListener(AdPagerAdapter adPagerAdapter) {
		this.owner = adPagerAdapter;
	}

	@Override
	public void onClick(View v) {
		owner.owner.onAdItemClick(AdPopupView.sharedCount);
	}
}
