/*
 * Stand-in for the map SDK's marker (no served package): a marker the map keeps and draws.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	private final LatLng position;
	private final int zIndex;
	private final Bundle extraInfo;
	private BitmapDescriptor icon;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.zIndex = options.zIndex;
		this.extraInfo = options.extraInfo;
		this.icon = options.icon;
	}

	LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.changed();
	}

	int getZIndex() {
		return zIndex;
	}
}
