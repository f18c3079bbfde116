package com.evnotor.ubk.sdk.ui.component;

import android.app.Activity;
import android.os.Bundle;

import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;

/**
 * Hosts the ad popup for the request it is started with; closing the popup finishes it.
 */
public class AdActivity extends Activity {
	public static final String EXTRA_REQUEST = "ubk_ad_request";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdRequest request = getIntent().getParcelableExtra(EXTRA_REQUEST);
		new AdPopupView(this, AdContext.getInstance(getApplicationContext()), request);
	}
}
