/*
 * Click handler tied to one fixed list index: it binds the ad at that index into the popup,
 * refreshes that item, then hides the overlay.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.view.View;

class AdItemClickListener implements View.OnClickListener {
    private final int index;
	final AdPopupView owner;

    AdItemClickListener(AdPopupView adPopupView, int index) {
		this.owner = adPopupView;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
        // The index was captured at construction, so it must still be a valid position in adList
        // when the click happens.
        owner.bindAdItem(owner.adList.get(index));
        owner.refreshItem(index);
        owner.hideOverlay();
    }
}
