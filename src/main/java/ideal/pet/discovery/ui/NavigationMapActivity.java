/*
 * Shows one hospital on a Baidu map and hands routing off to an installed Baidu or Gaode map app.
 * onCreate initializes the map SDK, inflates the layout, wires the buttons and then reads the
 * intent. Reading the intent centers the map and drops a labeled marker for the hospital. Tapping
 * the navigate button builds a menu of installed apps plus a Bundle of flags. onItemSelected
 * decodes the chosen position with those same flags and starts NavigationLauncher from the
 * intent's start coordinates to the hospital's coordinates.
 */
package ideal.pet.discovery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.community.api.PopupContract;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.api.PopupSelector.ItemSelectListener;
import ideal.pet.community.model.Hospital;
import ideal.pet.discovery.ui.a.NavigationLauncher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图导航页面
 *
 */
public class NavigationMapActivity extends BaseActivity implements View.OnClickListener, ItemSelectListener {

	private MapView mapView;
	private ImageView backImage;
	private TextView addButton;
	private TextView minusButton;
	private TextView navigateButton;
	private BaiduMap baiduMap;
	private Hospital hospital;
	private LatLng startLatLng;
	private WeakReference<Bitmap> markerBitmap;

	private PopupContract navigationDialog;

	/**
	 * 初始化控件及成员
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.navigation_map_back_img);
		addButton = (TextView) findViewById(R.id.navigation_map_add_tv);
		minusButton = (TextView) findViewById(R.id.navigation_map_minus_tv);
		navigateButton = (TextView) findViewById(R.id.navigation_map_navitation_img);
		mapView = (MapView) findViewById(R.id.navigation_map_mapView);
		// baiduMap is taken here because readIntentData and the click handlers all draw on it or
		// zoom it. The built-in zoom controls are hidden because the add and minus buttons replace
		// them.
		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);
		markerBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getResources(),
				R.drawable.user_location_marker));
		navigationDialog = new PopupSelector();
	}



	/**
	 * 移动视角到特定区域
	 */
	private void moveMapTo(LatLng latLng) {
		// Centers on the point at the fixed zoom level 13, unlike zoomTo, which sets only the
		// zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(13)
				.build());
		baiduMap.setMapStatus(msu);
	}

	/**
	 * 判断是否安装了指定包名的应用
	 */
	private boolean isAppInstalled(String packageName) {
		// Treats an app as installed when a directory named after its package exists under
		// /data/data. The result only decides which menu entries onClick offers.
		File file = new File("/data/data/" + packageName);
		return file.exists();
	}

	/**
	 * 设置控件事件的监听
	 */
	private void bindClickListeners() {
		backImage.setOnClickListener(this);
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
	}

	/**
	 * 读取Intent数据
	 */
	private void readIntentData() {
		// onItemSelected uses both of these values for every launch. If there is no hospital,
		// nothing is drawn and the map keeps its default view.
		hospital = (Hospital) getIntent().getSerializableExtra("hospitalItem");
		startLatLng = getIntent().getParcelableExtra("startLatLng");
		if (null != hospital) {
			LatLng latLng = new LatLng(hospital.latitude, hospital.longitude);
			moveMapTo(latLng);
			// Index 0 is stored as the marker's position extra.
			addHospitalMarker(latLng, hospital, 0);
		}
	}

	/**
	 * 根据数值，地图缩放指定的level级别
	 */
	protected void zoomTo(float level) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build());
		baiduMap.setMapStatus(msu);
	}

	@Override
	public void onItemSelected(int position, Bundle extras) {
		// total is the number of navigation apps counted in onClick, so what a position means
		// depends on the case below.
		int total = extras.getInt("total");
		switch (total) {
		case 1:
			// With one app, position 0 is the only real item. The baidu flag tells which app it
			// is: 0 means only Gaode was found.
			if (0 == position) {
				if (0 == extras.getInt("baidu")) {
					new NavigationLauncher().startGaodeNavigation(this, startLatLng, new LatLng(hospital.latitude, hospital.longitude));
				} else {
					new NavigationLauncher().startBaiduNavigation(this, startLatLng, new LatLng(hospital.latitude, hospital.longitude));
				}
			}
			break;
		case 2:
			// With both apps, positions follow the order onClick added them: Baidu at 0, Gaode at
			// 1.
			if (0 == position) {
				new NavigationLauncher().startBaiduNavigation(this, startLatLng, new LatLng(hospital.latitude, hospital.longitude));
			} else if (1 == position) {
				new NavigationLauncher().startGaodeNavigation(this, startLatLng, new LatLng(hospital.latitude, hospital.longitude));
			}
			break;
		// With no app, the single item is the no_sdk notice, so selecting it just closes the
		// popup.
		case 0:
		default:
			navigationDialog.dismiss();
			break;
		}
	}

	/**
	 * 添加医院标签
	 */
	protected void addHospitalMarker(LatLng latLng, Hospital hospital, int index) {
		// The marker icon is built from an inflated view: both text fields are filled from the
		// hospital, then BitmapDescriptorFactory.fromView turns the view into the icon.
		View view = LayoutInflater.from(this).inflate(R.layout.map_navigation_item, null);
		TextView nameTipText = (TextView) view.findViewById(R.id.navigation_name_tip_tv);
		TextView addrTipText = (TextView) view.findViewById(R.id.navigation_addr_tip_tv);
		nameTipText.setText(hospital.getAddress());
		addrTipText.setText(hospital.address);
		Bundle extraInfo = new Bundle();
		extraInfo.putInt("position", index);
		BitmapDescriptor itemDescriptor = BitmapDescriptorFactory.fromView(view);
		MarkerOptions itemOptions = new MarkerOptions().icon(itemDescriptor).position(latLng).draggable(true)
				.zIndex(9).extraInfo(extraInfo);
		baiduMap.addOverlay(itemOptions);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.navigation_map_add_tv:// 放大
			// Steps one level from the current zoom, for example from 13 to 14.
			zoomTo(baiduMap.getMapStatus().zoom + 1.0f);
			break;
		case R.id.navigation_map_minus_tv:// 缩小
			zoomTo(baiduMap.getMapStatus().zoom - 1.0f);
			break;
		case R.id.navigation_map_navitation_img:// 导航
			Bundle extras = new Bundle();
			List<String> itemList = new ArrayList<String>();
			// Baidu is checked first so it lands at index 0 when both apps are present, which
			// matches case 2 in onItemSelected.
			if (isAppInstalled("com.baidu.BaiduMap")) {
				itemList.add(getString(R.string.baidu_navigation));
				extras.putInt("baidu", 1);
			} else {
				extras.putInt("baidu", 0);
			}
			if (isAppInstalled("com.autonavi.minimap")) {
				itemList.add(getString(R.string.minimap_navigation));
				extras.putInt("gaode", 1);
			} else {
				extras.putInt("gaode", 0);
			}
			// total is stored before the no_sdk placeholder is added, so it stays 0 when nothing
			// is installed even though the menu shows one item.
			extras.putInt("total", itemList.size());
			if (0 == itemList.size()) {
				itemList.add(getString(R.string.no_sdk));
			}
			String[] menuItems = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				menuItems[i] = itemList.get(i);
			}
			navigationDialog.showWithExtras(this, menuItems, this, extras);
			break;
		case R.id.navigation_map_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Baidu SDK is initialized before setContentView inflates the MapView in the layout.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_map);
		initViews();
		bindClickListeners();
		// readIntentData runs last because it draws on baiduMap, which initViews sets up.
		readIntentData();
	}

	@Override
	protected void onDestroy() {
		// 销毁地图
		super.onDestroy();
		mapView.onDestroy();
		baiduMap.clear();
	}

}
