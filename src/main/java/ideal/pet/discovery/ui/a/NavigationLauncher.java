package ideal.pet.discovery.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Hands a driving route from start to end to an installed navigation app: Gaode (AutoNavi) or
 * Baidu Map, each through its own URI scheme.
 */
public class NavigationLauncher {

	public void startGaodeNavigation(Activity activity, LatLng start, LatLng end) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication="
				+ activity.getPackageName() + "&slat=" + start.latitude + "&slon=" + start.longitude
				+ "&dlat=" + end.latitude + "&dlon=" + end.longitude + "&dev=0&t=0"));
		intent.setPackage("com.autonavi.minimap");
		activity.startActivity(intent);
	}

	public void startBaiduNavigation(Activity activity, LatLng start, LatLng end) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
				+ start.latitude + "," + start.longitude + "&destination=" + end.latitude + ","
				+ end.longitude + "&mode=driving"));
		intent.setPackage("com.baidu.BaiduMap");
		activity.startActivity(intent);
	}
}
