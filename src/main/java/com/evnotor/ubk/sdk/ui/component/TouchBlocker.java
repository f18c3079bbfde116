package com.evnotor.ubk.sdk.ui.component;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

// Consumes or passes through every touch depending on the flag given at construction.
class TouchBlocker implements View.OnTouchListener {
	    final AdPopupView owner;
        private final boolean touchConsumed;

        TouchBlocker (AdPopupView adPopupView, boolean touchConsumed) {
        	this.owner = adPopupView;
            this.touchConsumed = touchConsumed;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
            return touchConsumed;
        }
    }
