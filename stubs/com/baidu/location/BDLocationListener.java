/*
 * Stand-in for the location SDK's listener (no served package).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
