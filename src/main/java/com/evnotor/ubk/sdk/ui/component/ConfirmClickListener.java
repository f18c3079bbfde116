/*
 * Click handler whose only action is to hide the owning popup's overlay.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AdPopupView owner;
    ConfirmClickListener (AdPopupView adPopupView) { this.owner = adPopupView; }
    @Override
    public void onClick(View v) {
        owner.hideOverlay();
    }

}
