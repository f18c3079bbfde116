/*
 * Holds the fixed addresses of the popup's images. Each one joins a single shared base path with a
 * file name, so moving the images to another folder or host means changing only the base.
 */
package com.evnotor.ubk.sdk.config;

/**
 * The popup's images, served by the ad server.
 */
public class ResourceUrls {
	/**
	 * Ends with a slash because each file name below is appended to it directly.
	 */
	private static final String BASE = "http://res.ubk.example/popup/";
	public static final String DIALOG_BG = BASE + "dialog_bg.png";
	public static final String CLOSE_ICON = BASE + "close.png";
	public static final String NO_WIFI_IMAGE = BASE + "no_wifi.png";
	public static final String NO_NETWORK_IMAGE = BASE + "no_network.png";
	public static final String NO_AD_IMAGE = BASE + "no_ad.png";
	public static final String BUTTON_BG = BASE + "button.png";
	public static final String BUTTON_CANCEL_BG = BASE + "button_cancel.png";
	public static final String BUTTON_DOWNLOAD_BG = BASE + "button_download.png";
	public static final String BUTTON_OPEN_BG = BASE + "button_open.png";
}
