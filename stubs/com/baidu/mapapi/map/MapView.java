/*
 * Stand-in for the map SDK's map view (no served package; the map renderer is not rebuilt): a plain
 * view that draws its map's markers around the camera centre on a plain background.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No zoom buttons are drawn by the stand-in, shown or not. */
	public void showZoomControls(boolean show) {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
		MapStatus status = map.getMapStatus();
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		List<Marker> markers = new ArrayList<Marker>(map.getMarkers());
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.getZIndex() - b.getZIndex();
			}
		});
		for (Marker marker : markers) {
			if (marker.getIcon() == null || marker.getPosition() == null) {
				continue;
			}
			float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - status.target.longitude) * pixelsPerDegree);
			float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - status.target.latitude) * pixelsPerDegree);
			canvas.drawBitmap(marker.getIcon().bitmap, x - marker.getIcon().bitmap.getWidth() / 2f,
					y - marker.getIcon().bitmap.getHeight(), null);
		}
	}
}
