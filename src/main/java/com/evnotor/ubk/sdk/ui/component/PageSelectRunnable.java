/*
 * Background task for one selected page position. Through the popup's ad handler, it first reports
 * an event with code 0 for that ad and then reports the ad as shown.
 */
package com.evnotor.ubk.sdk.ui.component;

class PageSelectRunnable implements Runnable {
    private final int position;
    final AdPageChangeListener owner;

    PageSelectRunnable(AdPageChangeListener adPageChangeListener, int position) {
		this.owner = adPageChangeListener;
		this.position = position;
	}

	@Override
	public void run() {
        // owner.owner reaches the AdPopupView through the page-change listener that created this
        // task.
        owner.owner.adHandler.reportEvent(owner.owner.adList.get(position), 0, owner.owner.adList.get(position).getAdId());
        owner.owner.adHandler.reportShown(owner.owner.adList.get(position).getAdId(), owner.owner.adList.get(position).getAdType());
    }
}
