/*
 * Stand-in for the location SDK's client (no served package; the positioning device is not
 * rebuilt). While started it reports, on the main thread, the position given by the system
 * property "standin.location": "latitude,longitude[,province,city,district]" (default
 * "30.2741,120.1551,浙江省,杭州市,西湖区"); the value "none" makes every fix fail (location type 167).
 * One fix follows start() and each requestLocation(); with a scan span of 1000 ms or more the fix
 * repeats at that interval until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String LOCATION_PROPERTY = "standin.location";
	private static final String DEFAULT_LOCATION = "30.2741,120.1551,浙江省,杭州市,西湖区";
	private static final int TYPE_SERVER_ERROR = 167;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(report);
			handler.post(report);
		}
	}

	private BDLocation currentLocation() {
		String setting = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
		String[] parts = setting.split(",");
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			String province = null, city = null, district = null;
			if (option.needAddress && parts.length >= 5) {
				province = parts[2].trim();
				city = parts[3].trim();
				district = parts[4].trim();
			}
			return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, province, city, district);
		} catch (RuntimeException e) {
			return new BDLocation(TYPE_SERVER_ERROR, 0, 0, null, null, null);
		}
	}
}
