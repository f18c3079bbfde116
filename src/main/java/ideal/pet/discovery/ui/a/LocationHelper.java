/*
 * Wraps a Baidu LocationClient. The constructor builds the client on the application context,
 * applies a fixed set of options and registers the caller's listener. Starting, stopping,
 * requesting a fix and checking state are passed straight to the client, and results arrive
 * through the registered listener.
 */
package ideal.pet.discovery.ui.a;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient client = null;

    public LocationHelper(Context context, BDLocationListener listener) {
        // The client gets the application context rather than the passed one, so it does not keep
        // the caller's context alive.
        client = new LocationClient(context.getApplicationContext());
        // This must run after the client is assigned, because configureOption writes its options
        // into that client.
        configureOption();
        client.registerLocationListener(listener);
    }

    // 配置定位参数
    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(false);// 不打开GPS
        option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        // bd09ll asks for latitude and longitude in Baidu's coordinate system, not raw WGS84.
        option.setCoorType("bd09ll");// 设置返回结果的坐标类型
        option.setIsNeedLocationDescribe(true);// 可选，设置是否需要位置描述
        option.setIsNeedLocationPoiList(false);// 可选，设置是否需要POI结果
        option.setIgnoreKillProcess(false);// 可选，默认，定位SDK内部是一个SERVICE，并放到了独立进程。
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果
        // 设置参数
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void requestLocation() {
        client.requestLocation();
    }

    public void stop() {
        client.stop();
    }

    public boolean isStarted() {
        return client.isStarted();
    }
}
