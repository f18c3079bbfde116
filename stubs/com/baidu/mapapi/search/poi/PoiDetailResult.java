/*
 * Stand-in for the map SDK's detail search answer (no served package).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	String shopHours;

	public String getShopHours() {
		return shopHours;
	}
}
