package com.evnotor.ubk.sdk.ui.component;

/**
 * Where the app an ad offers stands on this device.
 */
enum AdState {
	DOWNLOAD, DOWNLOADING, INSTALL, RUN
}
