/*
 * Shows the map for a single hospital, reusing NearHospitalMapActivity but always locating the
 * user at start. No markers are drawn from intent data. Each fix recenters the map and stores the
 * kilometre distance from the intent coordinates to the fix on the first list entry, when that
 * entry is a Hospital. It then reloads the markers and redraws the user marker.
 */
package ideal.pet.discovery.ui;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;

import ideal.pet.community.model.Hospital;
import ideal.pet.discovery.ui.a.LocationHelper;

/**
 * 一家医院地图
 * 
 *
 */
public class NearHospitalMapForOneActivity extends NearHospitalMapActivity {

	@Override
	protected void addMarkers(){
	}

	/**
	 * 计算两个经纬度之间的距离（千米）
	 */
	private double distanceKm(double lat1, double lng1, LatLng endLatLng) {
		// The result is EARTH_RADIUS times the angle returned by the acos formula, divided by
		// 1000.
		double EARTH_RADIUS = 6366000.0;
		double lat2 = endLatLng.latitude;
		double lng2 = endLatLng.longitude;
		double pi = 57.2940041824623;
		lat1 = lat1 / pi;
		lng1 = lng1 / pi;
		lat2 = lat2 / pi;
		lng2 = lng2 / pi;
		double distance = EARTH_RADIUS
				* Math.acos((Math.cos(lat1) * Math.cos(lng1) * Math.cos(lat2) * Math.cos(lng2)) + Math.cos(lat1)
						* Math.sin(lng1) * Math.cos(lat2) * Math.sin(lng2) + Math.sin(lat1) * Math.sin(lat2));
		return distance / 1000;
	}

	@Override
	protected void resetLocationHelper() {
		// 创建定位并立即开始定位
		locationHelper = new LocationHelper(this, new OneLocationListener());
		// Starting here means locating begins during onCreate, before loadIntentData runs.
		locationHelper.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private class OneLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			moveTo(currentLocation);
			// The distance is skipped when the list is empty, when the first entry is not a
			// Hospital, or when the fix has a zero coordinate.
			if(hospitals.size() >= 1 && hospitals.get(0) instanceof Hospital
					&& 0 != currentLocation.latitude && 0 != currentLocation.longitude){
				((Hospital) hospitals.get(0)).distance = (distanceKm(latitude, longitude,
						currentLocation));
			}
			baiduMap.clear();
			loadData();
			showAddress(bdLocation.getAddrStr());
			addUserMarker(currentLocation);
		}
		
	}
}
