/*
 * Shows the user's location and nearby hospitals on a Baidu map. The location comes from intent
 * extras or, when both coordinates are 0, from LocationHelper. On each fix the helper's listener
 * clears the map, reloads hospital markers through NearHospitalMarkerTask on TaskExecutor,
 * recenters the map and redraws the user marker. Each marker carries a "position" extra that
 * indexes the hospitals list, with -1 for the user. Tapping a hospital marker swaps in an info
 * bubble, and tapping the same marker again opens its detail page. Subclasses change the behavior
 * by overriding addMarkers and resetLocationHelper.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.TaskExecutor;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.ui.OfficialHospitalActivity;
import ideal.pet.discovery.ui.a.LocationHelper;
import ideal.pet.discovery.ui.a.LocationInfo;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 医院地图
 *
 */
public class NearHospitalMapActivity extends BaseActivity implements View.OnClickListener {
	private MapView mapView;
	private TextView addButton;
	private TextView minusButton;
	private ImageView refreshButton;
	private ImageView locateButton;
	private ImageView backButton;
	private TextView addressText;
	private TextView tipText;
	private WeakReference<Bitmap> markerBitmap;

	/**
	 * initViews creates this helper, and resetLocationHelper then replaces it. The order in
	 * onCreate therefore decides which listener receives the fixes.
	 */
	protected LocationHelper locationHelper;
	/**
	 * The last known user position, set from intent extras or from a location fix. refreshLocation
	 * and the detail pages opened from markers both use it.
	 */
	protected LatLng currentLocation;
	/**
	 * Indexed by each marker's "position" extra. loadIntentData replaces the whole list with the
	 * "user_info" extra.
	 */
	protected List<LocationInfo> hospitals = new ArrayList<LocationInfo>();
	/**
	 * Coordinates passed in the intent. Later fixes only update currentLocation, so these keep the
	 * passed values.
	 */
	protected double longitude;
	protected double latitude;
	protected BaiduMap baiduMap;
	/**
	 * When false, openHospital opens nothing.
	 */
	private boolean itemClickEnabled = true;
	boolean flag = false;
	private static enum IconSource {
		VIEW, DRAWABLE
	}
	private IconSource iconSource = IconSource.DRAWABLE;
	/**
	 * The marker currently showing the info bubble; it is null until a hospital marker is first
	 * tapped.
	 */
	private Marker selectedMarker = null;

	private void onMapStatusUpdate(MapStatus mapStatus) {
	}

	/**
	 * 移动视角到特定区域
	 */
	private void moveToLocation(LatLng latLng) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(13)
				.build());
		baiduMap.setMapStatus(msu);
	}

	/**
	 * 读取传递过来的数据
	 */
	private void loadIntentData() {
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		String address = getIntent().getStringExtra("address");
		hospitals = (List<LocationInfo>) getIntent().getSerializableExtra("user_info");
		// A pair of zeros counts as no location supplied. The helper is then started and the
		// listener draws everything once a fix arrives; nothing else in this branch runs.
		if (0 == latitude && 0 == longitude) {
			locationHelper.start();
		} else {
			if (TextUtils.isEmpty(address)) {
				addressText.setVisibility(View.GONE);
			} else {
				addressText.setVisibility(View.VISIBLE);
			}
			// The text is set even when the view was just hidden because the address is empty.
			addressText.setText(getString(R.string.locate_address) + address);
			currentLocation = new LatLng(latitude, longitude);
			moveToLocation(currentLocation);
			// The tip shows at most 40. For example, 55 hospitals shows 40 and 12 shows 12.
			int displayCount = hospitals.size() > 40 ? 40 : hospitals.size();
			tipText.setText("为你展示" + displayCount + "家医院");
			// Markers are added through the overridable addMarkers, so a subclass can skip them
			// here. The user marker is drawn either way.
			addMarkers();
			addUserMarker(currentLocation);
		}
	}

	/**
	 * 初始化控件及成员
	 */
	private void initViews() {
		mapView = (MapView) findViewById(R.id.map_detail_mapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		addButton = (TextView) findViewById(R.id.map_detail_add_tv);
		minusButton = (TextView) findViewById(R.id.map_detail_minus_tv);
		refreshButton = (ImageView) findViewById(R.id.map_detail_refresh_tv);
		locateButton = (ImageView) findViewById(R.id.map_detail_locate_tv);
		backButton = (ImageView) findViewById(R.id.map_detail_back_img);
		addressText = (TextView) findViewById(R.id.map_detail_address_tv);
		tipText = (TextView) findViewById(R.id.map_detail_tip_tv);
		locationHelper = new LocationHelper(this, new HospitalLocationListener());
		// The decoded icon is held weakly so it can be reclaimed. addHospitalMarker decodes it
		// again if that has happened.
		markerBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker));
	}

	/**
	 * 设置地图及按钮的监听器
	 */
	private void bindMapListeners() {
		baiduMap.setOnMapClickListener(new MapClickListener());
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		baiduMap.setOnMarkerClickListener(new MarkerClickListener());
		baiduMap.setOnMapStatusChangeListener(new MapStatusListener());
	}

	/**
	 * 加载并添加医院Marker
	 */
	protected void addMarkers() {
		loadData();
	}

	/**
	 * 根据数值，地图缩放指定的level级别
	 */
	protected void zoomTo(float zoomLevel) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build());
		baiduMap.setMapStatus(msu);
	}

	/**
	 * 打开医院介绍详情页
	 */
	protected void openHospital(int index) {
		// Negative indexes, such as the user marker's -1, are ignored.
		if (index < 0) {
			return;
		}
		Object object = hospitals.get(index);
		// Only Hospital entries open a page. A non-empty uid selects HospitalDetailActivity;
		// otherwise OfficialHospitalActivity is used. Both receive the "hospitalItem" and
		// "startLatLng" keys that NavigationMapActivity reads.
		if (object instanceof Hospital) {
			Intent intent;
			Hospital hospital = (Hospital) object;
			if (itemClickEnabled) {
				if (!TextUtils.isEmpty(hospital.uid)) {
					intent = new Intent(this, HospitalDetailActivity.class);
					intent.putExtra("hospitalItem", hospital);
					intent.putExtra("startLatLng", currentLocation);
					startActivity(intent);
				} else {
					intent = new Intent(this, OfficialHospitalActivity.class);
					intent.putExtra("hospitalItem", hospital);
					intent.putExtra("startLatLng", currentLocation);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 移动视角
	 */
	protected void moveTo(LatLng location) {
		// Sets only the target, with no zoom, unlike moveToLocation.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(location).build());
		baiduMap.setMapStatus(msu);
	}

	/**
	 * 添加医院位置的标识
	 */
	protected void addHospitalMarker(LatLng latLng, int index) {
		Bundle extraInfo = new Bundle();
		extraInfo.putInt("position", index);
		BitmapDescriptor itemDescriptor = null;
		// The weak reference may have been cleared by the garbage collector. In that case the
		// bitmap is decoded again and a fresh reference replaces the field.
		if (null == markerBitmap.get()) {
			markerBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(),
					R.drawable.location_marker));
			itemDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap.get());
		} else {
			itemDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap.get());
		}
		// No marker is added if no descriptor was produced.
		if (null != itemDescriptor) {
			MarkerOptions itemOptions = new MarkerOptions().icon(itemDescriptor).position(latLng).draggable(true)
					.zIndex(20).extraInfo(extraInfo);
			baiduMap.addOverlay(itemOptions);
		}
	}

	/**
	 * 显示搜索到的地址
	 */
	protected void showAddress(String locationAddressInfo) {

		// A null or empty address shows the locate_error text instead. Either way the view is made
		// visible.
		if (TextUtils.isEmpty(locationAddressInfo)) {
			addressText.setText(getString(R.string.locate_error));
		} else {
			addressText.setText(getString(R.string.locate_address) + locationAddressInfo);
		}
		addressText.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载绘制Marker的数据
	 */
	protected void loadData() {
		// The markers are drawn by NearHospitalMarkerTask, which runs on TaskExecutor and receives
		// this activity.
		TaskExecutor.execute(new NearHospitalMarkerTask(this));
	}

	/**
	 * 添加用户当前位置的Marker
	 */
	protected void addUserMarker(LatLng userLocation) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.user_location_marker);
		Bundle userExtraInfo = new Bundle();
		// -1 makes MarkerClickListener ignore taps on the user marker.
		userExtraInfo.putInt("position", -1);
		MarkerOptions markerOptions = new MarkerOptions().icon(bitmapDescriptor).position(userLocation).draggable(true)
				.zIndex(9).extraInfo(userExtraInfo);
		baiduMap.addOverlay(markerOptions);
	}

	/**
	 * 重置定位
	 */
	protected void resetLocationHelper() {
		locationHelper = new LocationHelper(this, new HospitalLocationListener());
	}

	/**
	 * 刷新当前位置，归位
	 */
	protected void refreshLocation() {
		// Recenters on currentLocation at zoom 13, the same view that loadIntentData sets up.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(
				currentLocation).
				zoom(13).build());
		baiduMap.setMapStatus(mapStatusUpdate);
		MapStatus mapStatus = baiduMap.getMapStatus();
		onMapStatusUpdate(mapStatus);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.map_detail_back_img:
			finish();
			break;
		case R.id.map_detail_add_tv:// 放大
			zoomTo(baiduMap.getMapStatus().zoom + 1.0f);
			break;
		case R.id.map_detail_minus_tv:// 缩小
			zoomTo(baiduMap.getMapStatus().zoom - 1.0f);
			break;
		case R.id.map_detail_locate_tv:// 重定位
			// The first press starts the helper. Later presses ask the running helper for a new
			// fix, which arrives in the registered listener.
			if (locationHelper.isStarted()) {
				locationHelper.requestLocation();
			} else {
				locationHelper.start();
			}
			break;
		case R.id.map_detail_refresh_tv:// 刷新
			refreshLocation();
			break;
		default:
			break;
		}
	}

	/**
	 * 定位监听
	 *
	 */
	private class HospitalLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			Log.w("MAP_DEBUG", "run------->" + bdLocation.getNetworkLocationType());
			// The fix replaces currentLocation, so refreshLocation and later detail pages use the
			// new position.
			currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			showAddress(bdLocation.getAddrStr());
			// clear removes every overlay, including the user marker. That is why loadData and
			// addUserMarker redraw after it.
			baiduMap.clear();
			loadData();
			moveTo(currentLocation);
			addUserMarker(currentLocation);
		}

	}

	/**
	 * Marker点击事件监听
	 *
	 */
	private class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {

			// Every marker added by this class has a position extra: a hospital index or -1.
			int position = marker.getExtraInfo().getInt("position");

			// Taps on the user marker are consumed without any effect.
			if (-1 != position) {
				if (null == selectedMarker) {
					// 第一次点击
					selectedMarker = marker;
					View markerView = LayoutInflater.from(NearHospitalMapActivity.this).inflate(
							R.layout.marker_click_item, null);
					TextView nameTip = (TextView) markerView.findViewById(R.id.name_tip_tv);
					TextView extraMessageTip = (TextView) markerView.findViewById(R.id.extra_message_tip_tv);
					// The bubble shows the item's address and its radius with two decimals; for
					// example, 1.234 becomes "1.23km".
					LocationInfo item = hospitals.get(position);
					nameTip.setText(item.getAddress());
					extraMessageTip.setText((String.format(new DecimalFormat("0.00").format(item.getRadius())) + "km"));
					BitmapDescriptor selectedDes = BitmapDescriptorFactory.fromView(markerView);
					selectedMarker.setIcon(selectedDes);
				} else if (marker != selectedMarker) {
					// 点击了另一个Marker：恢复默认图标后选中新的Marker
					BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
					// Both markers get a fresh default icon first; then the newly tapped one is
					// given its bubble.
					marker.setIcon(des);
					selectedMarker.setIcon(des);
					selectedMarker = marker;
					View markerView = LayoutInflater.from(NearHospitalMapActivity.this).inflate(
							R.layout.marker_click_item, null);
					TextView nameTip = (TextView) markerView.findViewById(R.id.name_tip_tv);
					TextView extraMessageTip = (TextView) markerView.findViewById(R.id.extra_message_tip_tv);
					LocationInfo item = hospitals.get(position);
					nameTip.setText(item.getAddress());
					extraMessageTip.setText((String.format(new DecimalFormat("0.00").format(item.getRadius())) + "km"));
					BitmapDescriptor selectedDes = BitmapDescriptorFactory.fromView(markerView);
					selectedMarker.setIcon(selectedDes);

				} else {
					// Tapping the already selected marker again opens the detail page for that
					// index.
					openHospital(position);
				}

			}
			// Returning true marks the tap as handled in every case.
			return true;
		}
	}

	/**
	 * 地图状态变化监听器
	 * 
	 * 
	 */
	private class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			onMapStatusUpdate(mapStatus);
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {

		}

	}

	/**
	 * 地图的点击事件监听事件
	 *
	 */
	private class MapClickListener implements BaiduMap.OnMapClickListener {

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}

		@Override
		public void onMapClick(LatLng arg0) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialization comes before setContentView so the MapView in the layout can be inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map_detail);
		initViews();
		// Runs after initViews and replaces the helper built there. The subclass version also
		// starts locating at once.
		resetLocationHelper();
		bindMapListeners();
		// Comes last because it uses the views, baiduMap and locationHelper set up above.
		loadIntentData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops location updates so the listener no longer draws on the map after destruction.
		locationHelper.stop();
		baiduMap.clear();
		// The shared icon bitmap is recycled only if the weak reference still holds it.
		if (null != markerBitmap && null != markerBitmap.get()) {
			markerBitmap.get().recycle();
		}
	}
}
