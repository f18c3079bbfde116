/*
 * Reacts to the popup's pager switching pages: it records the new position on the popup, redraws
 * the page dots for that position, and reports the selection on a new background thread.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.support.v4.view.ViewPager;

class AdPageChangeListener implements ViewPager.OnPageChangeListener {
	final AdPopupView owner;

    AdPageChangeListener(AdPopupView adPopupView) {
		this.owner = adPopupView;
	}

	@Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(final int position) {
        owner.sharedCount = position;
        owner.updateDots(owner.activity, owner.dotViews, position);
        // Reporting runs off the UI thread, and a new thread is started for every page selection.
        Runnable pageSelectRunnable = new PageSelectRunnable(this, position);
        Thread thread = new Thread(pageSelectRunnable);
        thread.start();
    }
}
