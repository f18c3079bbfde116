/*
 * Builds a shopping home screen with a banner pager, a category grid, a brand grid and a promotion
 * area, all inside a pull-to-refresh scroll view. onCreate starts the loads through TaskExecutor
 * and fills categories, brands and ads from cached JSON in the shopping_info preferences. The
 * adapters wrap those same lists, so the lists are refilled in place. onResponse turns replies of
 * request types 3401, 3402, 3405 and 3407 into ShoppingHandler messages 1002 to 1005, or 1006 when
 * a reply or its data is null. Message 1001 is scheduled ten seconds ahead when the view is first
 * built and on each resume, and dropped on pause.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welvaNex.EventBus;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.model2.ShopRecord;
import com.welvaNex.parser.JsonParser;
import com.welvaNex.parser.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import ideal.pet.R;
import ideal.pet.model.AdItem;
import ideal.pet.adapter.BannerPagerAdapter;
import ideal.pet.data.BlogResponse;
import ideal.pet.data.BlogResponseListener;
import ideal.pet.api.TaskExecutor;
import ideal.pet.shopping.model.Brand;
import ideal.view.MyGridView;
import ideal.view.PageIndicator;
import ideal.view.ShoppingArea;
import ideal.view.ShoppingAreaClickListener;

import java.util.ArrayList;

public class ShoppingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>, BlogResponseListener, ShoppingAreaClickListener {
	PullToRefreshScrollView scrollView;
	LinearLayout homeContent;
	CategoryAdapter categoryAdapter;
	BannerPagerAdapter bannerAdapter;

	private View homeView;
	private LinearLayout searchLayout;
	private MyGridView categoryGrid;
	private MyGridView branchGrid;

	PageIndicator pageIndicator;
	ViewPager bannerPager;
	private ShoppingArea promoteArea;

	TextView loadingHint;

	/**
	 * Backing lists for the adapters built in initViews; assigning a new list object would leave
	 * its adapter holding the old one, which is why onCreate uses clear and addAll.
	 */
	ArrayList<ShopRecord> categories = new ArrayList<ShopRecord>();
	ArrayList<CollectGoods> goods = new ArrayList<CollectGoods>();
	ArrayList<AdItem> ads = new ArrayList<AdItem>();
	ArrayList<Brand> brands = new ArrayList<Brand>();
	BranchAdapter branchAdapter;

	Activity activity;
	DisplayImageOptions imageOptions;
	private ShoppingHandler messageHandler = new ShoppingHandler(this, this);

	private void loadCategories()
	{
		TaskExecutor.execute(new HomeCallback(this));
	}

	/**
	 * Ignores a position beyond the goods list or a null entry, so a slot with no good opens
	 * nothing; otherwise it passes the good's id as GOOD_ID.
	 */
	private void openGood(final int position) {
		if (position < goods.size()) {
			Intent intent = new Intent();
			intent.setClass(activity, ShoppingGoodDetailActivity.class);
			CollectGoods good = goods.get(position);
			if (good != null) {
				intent.putExtra("GOOD_ID", good.goodsId);
				startActivity(intent);
			}
		}

	}

	/**
	 * Page values are passed as strings; every call in this class passes 30 and 10.
	 */
	private void loadPromotes(final String pageNo, final String pageSize) {
		TaskExecutor.execute(new PromoteCallback(this, pageNo, pageSize));
	}
	 /**
	  * A null list leaves the area as it is, and an empty one hides it. Otherwise good i fills
	  * area slot i, and only the first good's start and end dates, parsed as long values, set the
	  * area's time; Long.parseLong throws on a date that is not a plain number. Slots for which
	  * the area returns null are skipped.
	  */
	 void showPromotes(ArrayList<CollectGoods> promotes) {
	 	if (promotes != null) {
	 		if (promotes.size() == 0) {
	 			this.promoteArea.setVisibility(View.GONE);
	 		} else {
	 			this.promoteArea.setVisibility(View.VISIBLE);
	 			// Registered on each non-empty call; onDestroyView unregisters it.
	 			this.promoteArea.registerTimeReceiver(this.activity);
				int area_index = 0;
				for (int i = 0; i < promotes.size(); i++) {
					CollectGoods promote = promotes.get(i);
					area_index = i;
	
					String url = promote.goodsThumb;
					ImageView img = this.promoteArea
							.getAreaImage(area_index);
					if (area_index == 0)
						this.promoteArea.setmPromote_time(Long
									.parseLong(promote.promoteStartDate),
									Long.parseLong(promote.promoteEndDate));
					if (img != null)
						ImageLoader.getInstance().displayImage(url, img, this.imageOptions);
					TextView text = this.promoteArea
							.getAreaPrice(area_index);
					if (text != null)
						text.setText(promote.promotePrice);
				}
			}
		}

	}

	private void loadBrands() {
		TaskExecutor.execute(new BrandCallback(this));
	}

	private void initViews(View rootView) {
		this.loadingHint = (TextView) rootView.findViewById(R.id.loading_hint);
		this.loadingHint.setOnClickListener(this);

		homeContent = (LinearLayout) rootView.findViewById(R.id.home_content);
		// The hint replaces the content only when neither ads nor categories are held, so cached
		// data restored in onCreate lets the content show at once.
		if (ads.size() == 0 && categories.size() == 0) {
			loadingHint.setVisibility(View.VISIBLE);
			homeContent.setVisibility(View.GONE);
		} else {
			homeContent.setVisibility(View.VISIBLE);
			loadingHint.setVisibility(View.GONE);
		}
		
		this.scrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		this.scrollView.setOnRefreshListener(this);

		this.pageIndicator = (PageIndicator) rootView
				.findViewById(R.id.indicator);
		this.pageIndicator.setFocusDot(R.drawable.dot_focus);
		this.pageIndicator.setNormalDot(R.drawable.dot_normal);
		this.bannerPager = (ViewPager) rootView.findViewById(R.id.adpager);
		// Adapters are created only when null, so they keep wrapping the fragment's lists.
		if (this.bannerAdapter == null) {
			this.bannerAdapter = new BannerPagerAdapter(activity, ads, 0);
		}
		this.bannerPager.setAdapter(this.bannerAdapter);

		this.categoryGrid = (MyGridView) rootView
				.findViewById(R.id.grid_category);
		this.categoryGrid.setOnItemClickListener(this);
		if (this.categoryAdapter == null) {
			this.categoryAdapter = new CategoryAdapter(
					ShoppingFragment.this, categories);
		}
		this.categoryGrid.setAdapter(this.categoryAdapter);
		this.searchLayout = (LinearLayout) rootView
				.findViewById(R.id.search_layout);
		this.searchLayout.setOnClickListener(this);

		this.pageIndicator.setViewPager(this.bannerPager);

		this.promoteArea = (ShoppingArea) rootView
				.findViewById(R.id.promoteArea);
		// 注册clicklistener
		this.promoteArea.setOnShoppingAreaClickLinstener(this);

		this.branchGrid = (MyGridView) rootView.findViewById(R.id.grid_branchs);
		if (this.branchAdapter == null) {
			this.branchAdapter = new BranchAdapter(ShoppingFragment.this, brands);
		}
		this.branchGrid.setAdapter(this.branchAdapter);
		this.branchGrid.setOnItemClickListener(this);
	}

	/**
	 * One call starts both the banner load and the recommendation load.
	 */
	private void loadBanners() {
		TaskExecutor.execute(new BannerCallback(this));
		TaskExecutor.execute(new RecommendCallback(this));
	}
	
	/**
	 * Every case answers a null response or null data with 1006 and returns; other request types
	 * send nothing.
	 */
	@Override
	public void onResponse(int requestType, BlogResponse response) {
		switch (requestType) {
		case 3401:
			if (response == null) {
				messageHandler.sendEmptyMessage(1006);
				return;
			}
			if (response.data != null) {
				Message message = messageHandler.obtainMessage();
				message.what = 1002;
				message.obj = response.data;
				messageHandler.sendMessage(message);
			} else {
				messageHandler.sendEmptyMessage(1006);
			}
			return;
		case 3402:
			if (response == null) {
				messageHandler.sendEmptyMessage(1006);
				return;
			}
			if (response.data != null) {
				Message message = messageHandler.obtainMessage();
				message.what = 1003;
				message.obj = response.data;
				messageHandler.sendMessage(message);
			} else {
				messageHandler.sendEmptyMessage(1006);
			}
			return;
		case 3405:
			if (response == null) {
				messageHandler.sendEmptyMessage(1006);
				return;
			}
			if (response.data != null) {
				Message message = messageHandler.obtainMessage();
				message.what = 1004;
				// Only a parsed code of 0 attaches the parsed data; for any other code obj stays
				// null, and arg1 carries the code either way.
				message.arg1 = JsonParser.parseCode(response.data);
				if(message.arg1 == 0)
					message.obj = JsonParser.parseData(response.data);
				messageHandler.sendMessage(message);
			} else {
				messageHandler.sendEmptyMessage(1006);
			}
			return;
		case 3407:
			if (response == null) {
				messageHandler.sendEmptyMessage(1006);
				return;
			}
			if (response.data != null) {
				Message message = messageHandler.obtainMessage();
				message.what = 1005;
				message.obj = response.data;
				messageHandler.sendMessage(message);
			} else {
				messageHandler.sendEmptyMessage(1006);
			}
			return;
		}
	}

	@Override
	public void onShoppingAreaClick(View view) {
		switch (view.getId()) {
		// The timer area opens the goods list filtered by is_promote; the four slot ids map to
		// goods indexes 0 to 3 through openGood.
		case R.id.promote_time_layout:
			Intent it = new Intent();
			it.setClass(activity, ShoppingGoodShow.class);
			it.putExtra("filter_type", "is_promote");
			startActivity(it);
			break;
		case R.id.shopping_type1_area1:
			openGood(0);
			break;
		case R.id.shopping_type1_area2:
			openGood(1);
			break;
		case R.id.shopping_type1_area3:
			openGood(2);
			break;
		case R.id.shopping_type1_area4:
			openGood(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetched lazily in onCreate from the activity saved by onAttach.
	 */
	SharedPreferences prefs;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down reloads the same four sources as onCreate; pull-up is empty, so it requests
		// nothing.
		loadPromotes("30", "10");
		loadCategories();
		loadBanners();
		loadBrands();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gives the banner a 16:9 shape from the screen width in integer arithmetic, e.g. 1080
		// pixels wide gives 1080 * 9 / 16 = 607 high. This runs here because onCreateView has
		// already set bannerPager.
		this.bannerPager.getLayoutParams().height = this.getActivity()
				.getWindowManager().getDefaultDisplay().getWidth() * 9 / 16;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so activity is set by the time onCreate reads
		// preferences.
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Log.i("PetDebug", "view onclick");
		switch (view.getId()) {
		case R.id.search_layout:
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), ShoppingSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.loading_hint:
			// Tapping the loading hint acts as a retry: it changes the hint text and reissues
			// every load.
			loadingHint.setText(R.string.loading_main_data_hint);
			loadPromotes("30", "10");
			loadCategories();
			loadBanners();
			loadBrands();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Paired with unregister in onDestroy, not onDestroyView, so the registration outlasts a
		// view being torn down and rebuilt.
		EventBus.getInstance().register(this);
		this.imageOptions =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.menwoo_main_bg).showImageForEmptyUri(R.drawable.menwoo_main_bg)
		.showImageOnFail(R.drawable.menwoo_main_bg).cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The loads start before the cache is read; the cached lists are filled right away on this
		// thread, so the first layout can show saved data.
		loadCategories();
		loadPromotes("30", "10");
		loadBanners();
		loadBrands();

		if (prefs == null) {
			prefs = activity.getSharedPreferences("shopping_info",
					Activity.MODE_PRIVATE);
		}
		// The empty default stands for a missing key and skips parsing; a parse that returns null
		// leaves the list as it was.
		String categoryInfo = prefs.getString("CategoryInfo", "");
		if(!TextUtils.isEmpty(categoryInfo)){
			ArrayList<ShopRecord> cats = ResponseParser.parseCategories(categoryInfo);
			if(cats != null){
				this.categories.clear();
				this.categories.addAll(cats);
			}
		}
		String brandsInfo = prefs.getString("BrandsInfo", "");
		if(!TextUtils.isEmpty(brandsInfo)){
			ArrayList<Brand> bs= JsonParser.parseBrands(brandsInfo);
			if(bs != null){
				this.brands.clear();
				this.brands.addAll(bs);
			}
		}
		String adInfoString = prefs.getString("ADInfo", "");
		if(!TextUtils.isEmpty(adInfoString)){
			ArrayList<AdItem> adItems = ResponseParser.parseBannerList(adInfoString);
			if(adItems != null){
				this.ads.clear();
				this.ads.addAll(adItems);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate any menu resources
		inflater.inflate(R.menu.menu_shopping_search, menu);

		MenuItem item = menu.findItem(R.id.menu_search);
		if (item != null) {
			final SearchManager searchManager = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);

			// With no action view the search setup is skipped, and only a warning is logged.
			final SearchView searchView = (SearchView) item.getActionView();
			if (searchView == null) {
				Log.w("petdebug", "Could not set up search view, view is null.");
			} else {
				searchView.setQueryHint(getString(R.string.search_hint));
				searchView
						.setOnQueryTextListener(new QueryListener(this, searchView, item));

				MenuItemCompat.setOnActionExpandListener(item,
						new ExpandListener(this));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once; later calls return the same view, so its
		// state and listeners survive. Message 1001 is scheduled 10000 ms later.
		if (this.homeView == null) {
			this.homeView = inflater.inflate(R.layout.shopping_home, null);

			this.initViews(homeView);
			messageHandler.sendEmptyMessageDelayed(1001, 10000);

		}
		return homeView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (this.promoteArea != null)
			this.promoteArea.unregisterTimeReceiver(this.activity);
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position,
			long id) {
		switch (gridView.getId()) {
		case R.id.grid_category:
			ShopRecord category = null;
			
			Intent intent = new Intent();
			// Positions other than 7 and categories.size() open that category's goods, keyed by
			// its status as a string; an out-of-range get throws, and the catch drops the tap.
			// Position 7, or the cell just past the last category, opens the sub-category screen
			// with the whole list. For example, with ten categories position 3 opens category 3,
			// and position 7 opens the sub-category screen.
			if (position != this.categories.size() && position!=7) {
				try {
					category = this.categories.get(position);
					intent.setClass(getActivity(), ShoppingGoodShow.class);
					intent.putExtra("category", ""+category.status);
					startActivity(intent);
				} catch (Exception e) {
				}
				
			} else{
				intent.setClass(getActivity(), ShoppingSubCategoryActivity.class);
				intent.putExtra("ShoppingCategory", this.categories);
				startActivity(intent);
			}
			
			break;
		case R.id.grid_branchs:
			// Opens the goods list for the tapped brand's id; the grid's position indexes the
			// brands list its adapter shows.
			Brand brand = this.brands.get(position);

			Intent it2 = new Intent();
			it2.setClass(this.activity, ShoppingGoodShow.class);
			it2.putExtra("brand", brand.id);
			startActivity(it2);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a pending 1001 from firing while paused; onResume schedules it again ten seconds
		// ahead.
		messageHandler.removeMessages(1001);
	}

	@Override
	public void onResume() {
		super.onResume();
		messageHandler.sendEmptyMessageDelayed(1001, 10000);
	}

}
