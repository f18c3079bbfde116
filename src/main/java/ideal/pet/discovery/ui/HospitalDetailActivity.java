/*
 * Shows the details of one hospital received in the "hospitalItem" intent extra, together with a
 * "startLatLng" start point used for navigation. onCreate looks up the views, binds click
 * listeners and then loads the hospital. Loading fills the views and, when the hospital has a
 * Baidu uid, starts a POI detail search whose results go to HospitalPoiSearchListener. Taps open
 * the picture gallery, the navigation map, the phone dialer or the managing doctor's page, and the
 * menu shares a link to the hospital. The POI search is released in onDestroy.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.ui.DoctorDetailActivity;
import ideal.pet.share.ShareHelper;

import java.text.DecimalFormat;

/**
 * 附近医院详情
 */
public class HospitalDetailActivity extends BaseActivity implements
		View.OnClickListener
{
	private ImageView picView;
	private TextView nameView;
	private TextView distanceView;
	private TextView addressView;
	private TextView phoneView;
	private TextView businessView;
	private TextView introductionView;
	private ImageView managerImg;
	private TextView managerNameView;
	private TextView managerGoodView;
	private TextView imgNumTipView;

	private LinearLayout managerLayout;

	/**
	 * Set by loadHospital and read directly by the click and share handlers.
	 */
	Hospital hospital;
	/**
	 * Created only when the hospital has a uid, which is why onDestroy checks it for null.
	 */
	private PoiSearch poiSearch;

	private LatLng startLatLng;

	private void initViews()
	{
		this.picView = (ImageView) findViewById(R.id.hospital_detail_pic_img);
		this.nameView = (TextView) findViewById(R.id.hospital_detail_name_tv);
		this.distanceView = (TextView) findViewById(R.id.hospital_detail_distance_tv);
		this.addressView = (TextView) findViewById(R.id.hospital_detail_address_tv);
		this.phoneView = (TextView) findViewById(R.id.hospital_detail_phone_tv);
		this.businessView = (TextView) findViewById(R.id.hospital_detail_business_tv);
		this.introductionView = (TextView) findViewById(R.id.hospital_detail_introduction_tv);
		this.managerImg = (ImageView) findViewById(R.id.doctor_detail_hospital_manager_img);
		this.managerNameView = (TextView) findViewById(R.id.hospital_detail_manager_name_tv);
		this.managerGoodView = (TextView) findViewById(R.id.hospital_detail_manager_good_tv);
		this.imgNumTipView = (TextView) findViewById(R.id.hospital_detail_img_num_tip_tv);
		this.managerLayout = (LinearLayout) findViewById(R.id.hospital_detail_manager_layout);
	}

	/**
	 * Fills every view from the given hospital and does nothing for null. Images are cached in
	 * memory and on disk, and show placeholder drawables while loading, for empty URLs and on
	 * failure.
	 */
	void bindHospital(Hospital hospital)
	{
		if (hospital != null) {
			DisplayImageOptions petImageLoadOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pictures_no_detail)
					.showImageForEmptyUri(R.drawable.pictures_no_detail)
					.showImageOnFail(R.drawable.pictures_no_detail)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			DisplayImageOptions headImageLoadOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(hospital.imageUrl, picView,
					petImageLoadOption);
			nameView.setText(hospital.name);
			// Two fixed decimals; for example, a distance of 1.5 is shown as "1.50km".
			DecimalFormat df = new DecimalFormat("0.00");
			// the distance is always taken from the hospital passed to this activity
			distanceView.setText(String.format(df.format(this.hospital.distance)) + "km");
			addressView.setText(hospital.address);
			// Shows the picture count; tapping the main picture opens every URL in imageUrls.
			imgNumTipView.setText(hospital.imageUrls.size() + "");
			phoneView.setText(hospital.phone);
			// Null or empty business hours and introduction are replaced by fixed messages.
			if (!TextUtils.isEmpty(hospital.business)) {
				businessView.setText(hospital.business);
			} else {
				businessView.setText(getString(R.string.no_business_message));
			}
			if (!TextUtils.isEmpty(hospital.introduction)) {
				introductionView.setText(hospital.introduction);
			} else {
				introductionView
						.setText(getString(R.string.no_introduction_message));
			}
			// The manager section is shown only when avatar, name and speciality are all
			// non-empty. Otherwise the whole layout is hidden, which also removes its click
			// target. doctorAvatar is a path appended to the server base address.
			if (TextUtils.isEmpty(hospital.doctorAvatar) || TextUtils.isEmpty(hospital.doctorName)
					|| TextUtils.isEmpty(hospital.goodAt)) {
				managerLayout.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://api.petapp.example/pethouse" + hospital.doctorAvatar, managerImg,
						headImageLoadOption);
				managerNameView.setText(hospital.doctorName);
				managerGoodView.setText(getString(R.string.good_at)
						+ hospital.goodAt);
			}

		}

	}

	private void bindListeners()
	{
		findViewById(R.id.hospital_detail_phone_layout).setOnClickListener(this);
		picView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		managerLayout.setOnClickListener(this);
	}

	private void loadHospital()
	{
		Intent intent = getIntent();
		hospital = (Hospital) intent.getSerializableExtra("hospitalItem");
		startLatLng = intent.getParcelableExtra("startLatLng");
		// Without a hospital extra nothing is bound, and the views keep their layout defaults.
		if (hospital != null) {
			bindHospital(hospital);
			// The detail search runs only for hospitals that have a Baidu uid, and its results are
			// handled by HospitalPoiSearchListener, which is given this activity.
			if (!TextUtils.isEmpty(hospital.uid)) {
				poiSearch = PoiSearch.newInstance();
				poiSearch.setOnGetPoiSearchResultListener(new HospitalPoiSearchListener(this));
				PoiDetailSearchOption detailOption = new PoiDetailSearchOption()
						.poiUid(hospital.uid);
				poiSearch.searchPoiDetail(detailOption);
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.hospital_detail_pic_img:
			Intent picIntent = new Intent(this, PicDetailActivity.class);
			// Passes the full image URL list with mode 4 to the picture viewer.
			picIntent.putExtra("PicUrlList", hospital.imageUrls);
			picIntent.putExtra("mode", 4);
			startActivity(picIntent);
			break;
		case R.id.hospital_detail_address_tv:
			Intent intent = new Intent(this, NavigationMapActivity.class);
			intent.putExtra("hospitalItem", hospital);
			intent.putExtra("startLatLng", startLatLng);
			startActivity(intent);
			break;
		case R.id.hospital_detail_phone_layout:
			try {
				// Uses the DIAL action, which opens the dialer with the number filled in but does
				// not place the call. The number is read back from phoneView's text. Any exception
				// from starting the dialer is caught and ignored, so the tap then has no effect.
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL", Uri.parse("tel:"
								+ phoneView.getText().toString()));// 跳转到拨号界面，同时传递电话号码
				startActivity(phoneIntent);
			} catch (Exception e) {
			}
			break;
		case R.id.hospital_detail_manager_layout:
			Intent managerIntent = new Intent(this, DoctorDetailActivity.class);
			// Opens the doctor page by the hospital's managerId; this is reachable only while the
			// manager layout is visible.
			managerIntent.putExtra("doctor_id", hospital.managerId);
			startActivity(managerIntent);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Views are looked up first because bindListeners and loadHospital both use those fields.
		initViews();
		bindListeners();
		loadHospital();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates the share menu that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the POI search only if loadHospital created one.
		if (poiSearch != null) {
			poiSearch.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {

		case R.id.share:
			ShareHelper shareHelper = new ShareHelper(this);
			// Hospitals with a uid are shared with type=baidu and that uid. All others use
			// type=petapp with the hospital's own id.
			if (!TextUtils.isEmpty(hospital.uid)) {
				shareHelper.setShareContent(getString(R.string.near_hospital),
						hospital.introduction, hospital.imageUrl,
						"http://petapp.example/web/hospital/detail.php?type=baidu&uid="
								+ hospital.uid);
			} else {
				shareHelper.setShareContent(getString(R.string.near_hospital),
						hospital.introduction, hospital.imageUrl,
						"http://petapp.example/web/hospital/detail.php?type=petapp&uid="
								+ hospital.id);
			}
			// Both branches share the introduction as text and the main image, and the dialog
			// opens only after the content is set.
			shareHelper.showShareDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
