/*
 * Task that reports the first ad in the popup's list as shown, so the list needs an entry at index
 * 0.
 */
package com.evnotor.ubk.sdk.ui.component;

class ShowFirstAdRunnable implements Runnable {
	final AdPopupView owner;
    ShowFirstAdRunnable (AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void run() {
        owner.adHandler.reportShown(owner.adList.get(0).getAdId(), owner.adList.get(0).getAdType());
    }
}
