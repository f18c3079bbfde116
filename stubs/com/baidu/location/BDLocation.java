/*
 * Stand-in for the location SDK's fix (no served package): the position and address that the
 * stand-in LocationClient reports.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String time;

	BDLocation(int locType, double latitude, double longitude, String province, String city, String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** The address: province, city (unless it is the province) and district. */
	public String getAddrStr() {
		if (province == null) {
			return null;
		}
		return province + (city.equals(province) ? "" : city) + district;
	}

	public String getTime() {
		return time;
	}

	/** Accuracy radius in metres of a network fix. */
	public float getRadius() {
		return locType == TypeNetWorkLocation ? 40f : 10f;
	}

	public float getSpeed() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return locType == TypeGpsLocation ? 8 : 0;
	}

	/** How a network fix was made ("wf" = wifi); null for other fixes. */
	public String getNetworkLocationType() {
		return locType == TypeNetWorkLocation ? "wf" : null;
	}
}
