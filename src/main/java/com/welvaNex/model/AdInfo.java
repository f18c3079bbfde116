package com.welvaNex.model;

import java.util.ArrayList;

/**
 * The shop home's banners.
 */
public class AdInfo {
	private final ArrayList<AdItem> items = new ArrayList<AdItem>();

	public ArrayList<AdItem> getItems() {
		return items;
	}
}
