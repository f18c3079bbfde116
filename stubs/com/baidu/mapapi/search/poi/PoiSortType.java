/*
 * Stand-in for the map SDK's result order (no served package).
 */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
	distance_from_near_to_far
}
