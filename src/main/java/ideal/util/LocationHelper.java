/*
 * Wraps a Baidu LocationClient that starts at construction and reports to registered callbacks.
 * Each result reaching onReceiveLocation is counted. A GPS or network fix becomes a Bundle of
 * province, city, district, longitude and latitude, which goes to the callbacks before the client
 * is stopped. Five counted results without such a fix stop the client and report a timeout
 * instead. The callback list is guarded by its own monitor.
 */
package ideal.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class LocationHelper implements BDLocationListener {
	public LocationClient client = null;
	private int locateCount = 0;
	private ArrayList<LocationCallback> callbacks = new ArrayList<LocationCallback>();

	/**
	 * Only the application context reaches the client, and the listener and options are set before
	 * start().
	 */
	public LocationHelper(Context context) {
		client = new LocationClient(context.getApplicationContext());
		client.registerLocationListener(this);
		configureOption();
		client.start();
	}

	/**
	 * A callback may remove itself from inside onLocationReceived: a copy of the list is iterated.
	 */
	private void notifyCallbacks(Bundle bundle) {
		// The lock stays held while callbacks run, so another thread's addCallback or
		// removeCallback waits for them, while the same thread may re-enter.
		synchronized (callbacks) {
			for (LocationCallback callback : new ArrayList<LocationCallback>(callbacks)) {
				callback.onLocationReceived(bundle);
			}
		}
	}

	/**
	 * Requests high-accuracy mode, bd09ll coordinates, a 5000 ms scan span and address fields. If
	 * anything throws before setLocOption, the trace is printed and the client keeps its existing
	 * options.
	 */
	private void configureOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(false);
			client.setLocOption(option);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyFailure() {
		synchronized (callbacks) {
			for (LocationCallback callback : new ArrayList<LocationCallback>(callbacks)) {
				callback.onLocationTimeout();
			}
		}
	}

	/**
	 * Once onReceiveLocation has stopped the client, this only logs until client.start() is called
	 * again.
	 */
	public void requestLocation() {
		Logger.log("-----------startLocate ------------");
		if (client != null && client.isStarted()) {
			client.requestLocation();
		} else {
			Logger.log("------locClient is null or not started------------");
		}
	}

	public void addCallback(LocationCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	public void removeCallback(LocationCallback callback) {
		synchronized (callbacks) {
			if (callback != null && callbacks.contains(callback))
				callbacks.remove(callback);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		Logger.log("------onReceiveLocation------------");
		if (location == null)
			return;

		// The count covers every non-null result, successful or not, and returns to 0 only when
		// the client is stopped below.
		locateCount++;
		int locType = location.getLocType();
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(locType);
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");

		sb.append(location.getRadius());
		if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
		}

		if (locType == BDLocation.TypeGpsLocation
				|| locType == BDLocation.TypeNetWorkLocation) {
			//定位成功后停止定位服务
			Log.e("location1", "location-code == 61 || code == 161");
			Bundle b = new Bundle();
			b.putString("province", location.getProvince());
			b.putString("city", location.getCity());
			b.putString("district", location.getDistrict());
			b.putString("longitude", location.getLongitude()+"");
			b.putString("latitude", location.getLatitude()+"");
			Logger.log("bundle="+b.toString());
			notifyCallbacks(b);
			if (client != null && client.isStarted()) {
				client.stop();
				locateCount = 0;
			}
		}
		// A successful fix has just reset the count, so this branch fires only after five results
		// since the last reset without a GPS or network fix.
		if (locateCount >= 5) {
			Log.e("location1", "mLocationTimes >= 5");
			//如果定位超过5次，也没有成功，就直接停止定位
			if (client != null && client.isStarted()) {
				notifyFailure();
				client.stop();
				locateCount = 0;
			}
		}
	}

	public interface LocationCallback {
		void onLocationTimeout();
		void onLocationReceived(Bundle b);
	}
}
