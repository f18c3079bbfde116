/*
 * Click handler that finishes the popup's hosting activity, so the whole screen closes, not only
 * the overlay.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AdPopupView owner;
    CloseClickListener (AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
