/*
 * Pairs an ad item with a tag for a download request. The item and tag are fixed, while the
 * network type can be set later and reads 0 until then.
 */
package com.evnotor.ubk.sdk.core.model;

/**
 * A download of the app an ad offers.
 */
public class DownloadTask {
	private final AdItem item;
	private final String tag;
	private int networkType;

	public DownloadTask(AdItem item, String tag) {
		this.item = item;
		this.tag = tag;
	}

	public AdItem getItem() {
		return item;
	}

	public String getTag() {
		return tag;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public int getNetworkType() {
		return networkType;
	}
}
