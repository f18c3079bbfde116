/*
 * Lists pet hospitals near the device in a pull-to-refresh list by merging a paged list from the
 * app's server with Baidu POI nearby-search results. onCreate sets up views, listeners and the POI
 * search, then onResume starts location. onReceiveLocation fetches the first server page, whose
 * answer comes back through onResult and is posted to UiHandler, where all list and view changes
 * happen. Once the last server page has been merged, UiHandler switches to POI search, and each
 * POI added to hospitals issues a promo-info request whose answer is written back into that entry
 * by index. Pull-down resets the shared paging fields (pageNum, poiPageNum) and pull-up advances
 * them, while the adapter reads the same hospitals list by reference.
 */
package ideal.pet.discovery.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.model.HospitalPage;
import ideal.pet.community.ui.OfficialHospitalActivity;
import ideal.pet.discovery.ui.a.LocationHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description <BdSearchHospitalsActivity 附近医院>
 */
public class BdSearchHospitalsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        BDLocationListener, OnRefreshListener2<ListView>, ResultCallback {


    // 中心点
    private LatLng startLatLng;
    // 百度POI检索
    private PoiSearch poiSearch;
    // poi搜索页码
    private int poiPageNum = 0;
    // poi搜索最大页码
    private int maxPoiPageNum = 1;
    // 当前页码
    private int pageNum = 1;
    // 下拉刷新listView
    private PullToRefreshListView listView;
    // 医院列表Adapter
    private HospitalAdapter adapter;
    // 地址标题
    private String address;
    // 医院列表
    private ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
    // UI handler
    private UiHandler handler = new UiHandler(this);
    // 定位loader
    private LocationHelper locationLoader;
    // 搜索关键字
    private String keyword = null;
    // 搜索关键字输入框
    private EditText searchEdit;
    // 初始页
    private int initialPage = 1;
    // 总页数
    private int totalPages;
    // 正在加载提示
    private TextView loadingHint;
    // 正在加载条
    private ProgressBar loadingBar;
    // 发起问诊
    private ViewGroup askLayout;


    // 两点间距离，单位是千米
    private double DistanceOfTwoPoints(LatLng a, LatLng b) {
        // Uses the spherical law of cosines. t1 + t2 equals cos(lat_a)·cos(lat_b)·cos(lng_a −
        // lng_b), t3 adds sin(lat_a)·sin(lat_b), and acos of the sum is the central angle. Each
        // coordinate is divided by pk before the trig calls. Worked example: two equator points
        // one degree of longitude apart give an angle of 1/pk ≈ 0.01745, and 6366000 × 0.01745 /
        // 1000 ≈ 111.1 km.
        double EARTH_RADIUS = 6366000.0;
        double pk = 57.2940041824623;
        double lat_a = a.latitude / pk;
        double lng_a = a.longitude / pk;
        double lat_b = b.latitude / pk;
        double lng_b = b.longitude / pk;
        double t1 = Math.cos(lat_a) * Math.cos(lng_a) * Math.cos(lat_b) * Math.cos(lng_b);
        double t2 = Math.cos(lat_a) * Math.sin(lng_a) * Math.cos(lat_b) * Math.sin(lng_b);
        double t3 = Math.sin(lat_a) * Math.sin(lat_b);
        double tt = Math.acos(t1 + t2 + t3);

        // EARTH_RADIUS is in metres, so dividing by 1000 gives the kilometres that the adapter
        // prints, such as "1.23km".
        return EARTH_RADIUS * tt / 1000;
    }

    /**
     * Must run before initListeners, which attaches listeners to the listView, searchEdit and
     * askLayout found here. The adapter is given the activity's own hospitals list, so later adds
     * or clears on that list appear after notifyDataSetChanged.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.near_hospital_listview);
        adapter = new HospitalAdapter(this, hospitals);
        listView.setAdapter(adapter);
        searchEdit = (EditText) findViewById(R.id.search_edt);
        askLayout = (ViewGroup) findViewById(R.id.near_hospital_ask_layout);
        loadingHint = (TextView) findViewById(R.id.loading_hint);
        // The hint doubles as a retry button. It is enabled after a failed location fix, and a
        // click restarts location.
        loadingHint.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    /**
     * Runs the server query through TaskExecutor. The answer is not returned here but arrives in
     * onResult under code 8216, and UiHandler reads the pageNum field again when merging. Every
     * call site passes 10 per page and 5.0 as the radius.
     */
    private void fetchHospitals(LatLng center, int pageNum, int pageCount, double radius, String keyWord) {
        TaskExecutor.execute(new HospitalLocationSearchRunnable(this, center, pageNum, pageCount, radius, keyWord));
    }

    // poi搜索POI
    private void searchNearby(LatLng latLng, String keyword) {
        // A null center cannot be searched, so the failure message is posted instead; it ends the
        // refresh and resets keyword to the default term. The POI page requested is the poiPageNum
        // field, not a parameter, so callers set that field first.
        if (latLng != null) {
            String keyword2 = "宠物医院";
            // A user keyword is put in front of the fixed term. For example, keyword "24h"
            // searches "24h宠物医院". A null or empty keyword searches the fixed term alone.
            if (keyword != null && !TextUtils.isEmpty(keyword)) {
                keyword2 = keyword + keyword2;
            }
            // Results arrive asynchronously in PoiResultListener.onGetPoiResult, 10 per page,
            // nearest first, within 5000 metres.
            poiSearch.searchNearby(new PoiNearbySearchOption()
                    .sortType(PoiSortType.distance_from_near_to_far)
                    .keyword(keyword2).location(latLng).pageCapacity(10)
                    .pageNum(poiPageNum).radius(5000));// 检索半径，单位是米
        } else {
            handler.sendEmptyMessage(UiHandler.UI_MSG_FAILURE);
        }
    }

    /**
     * onResult (code 8211) reads the target index from the WorkerThread's getData and uses -1 when
     * it cannot, so the promo answer can be matched to this hospitals entry.
     */
    private void loadPromoInfo(String officialId, int position) {
        TaskExecutor.execute(new HospitalSearchTask(this, position, officialId));
    }

    // 添加location
    private void addPoiInfos(List<PoiInfo> list) {
        // A null list adds nothing. Each POI is appended to the shared hospitals list with its
        // uid, and the adapter and onItemClick use the uid to choose badge and detail screen. The
        // distance is measured from startLatLng; every call path reaches here through searchNearby
        // with a non-null startLatLng.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PoiInfo poi = list.get(i);
                Hospital hospital = new Hospital();
                hospital.address = poi.address;
                hospital.name = poi.name;

                hospital.phone = poi.phoneNum;
                hospital.latitude = poi.location.latitude;
                hospital.longitude = poi.location.longitude;
                hospital.distance = DistanceOfTwoPoints(startLatLng, poi.location);
                hospital.uid = poi.uid;
                hospitals.add(hospital);
                // The index is read right after the add, so it is this entry's own position. One
                // promo task is started per POI, so a page of 10 POIs starts 10 tasks.
                loadPromoInfo(hospital.uid, hospitals.size() - 1);
            }
        }
    }


    // 增加监听器
    private void initListeners() {
        // listview刷新监听器
        listView.setOnRefreshListener(this);
        // listview点击响应监听
        listView.setOnItemClickListener(this);
        // 异步回调监听器
        CommunityApi.getInstance().addListener(this);
        // 跳转到地图界面
        findViewById(R.id.map_tv).setOnClickListener(this);
        // 关闭当前界面
        findViewById(R.id.search_toolbar_finish_layout).setOnClickListener(this);
        // 输入框监听器
        searchEdit.setOnEditorActionListener(this);
        // 发起问诊
        askLayout.setOnClickListener(this);
    }

    // 响应回调处理
    @Override
    public void onResult(int resultCode, TaskHolder taskHolder) {
        // Each branch only parses and then posts a Message to handler, so the hospitals list,
        // paging fields and views are changed only in UiHandler.handleMessage. Result codes not
        // listed here are ignored.
        switch (resultCode) {
            // 医院列表
            case 8216: {
                // A missing holder and an unparseable page are both treated as a failed request,
                // which makes UiHandler roll pageNum back.
                if (taskHolder == null) {
                    handler.sendEmptyMessage(UiHandler.UI_MSG_REQUEST_FAIL);
                    return;
                }
                HospitalPage hospitalPage = JsonParser.parseHospitalPage(taskHolder.name);
                if (hospitalPage == null) {
                    handler.sendEmptyMessage(UiHandler.UI_MSG_REQUEST_FAIL);
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = UiHandler.UI_MSG_HOSPITAL_PAGE;
                msg.obj = hospitalPage;
                handler.sendMessage(msg);
            }
            break;
            // 医院推广信息
            case 8211: {
                // The description is nested several levels deep: content → ext → rich_info →
                // description, and each level is a JSON string that is parsed again. Images come
                // from ext → image → all, an array of objects with imgUrl. Any missing key throws
                // JSONException and posts UI_MSG_SET_PROMO_INFO_FAIL, which UiHandler has no case
                // for, so the entry stays unchanged. A null holder posts nothing.
                if (taskHolder != null) {
                    try {
                        Log.d("DevLog", "" + taskHolder.name);
                        JSONObject json = new JSONObject(taskHolder.name);
                        String string = json.getString("content");
                        JSONObject jsonObject = new JSONObject(string);
                        string = jsonObject.getString("ext");
                        JSONObject json1 = new JSONObject(string);
                        string = json1.getString("rich_info");
                        JSONObject json2 = new JSONObject(string);
                        string = json2.getString("description");
                        String imageStr = json1.getString("image");
                        JSONObject jsonObject2 = new JSONObject(imageStr);
                        String allStr = jsonObject2.getString("all");
                        JSONArray jsonArray = new JSONArray(allStr);
                        ArrayList<String> imgUrls = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            String imgUrl = jsonObject3.getString("imgUrl");
                            // Only URLs ending in .jpg or .png are kept. For example, [a.jpg,
                            // b.gif, c.png] yields [a.jpg, c.png].
                            if (imgUrl.endsWith(".jpg") || imgUrl.endsWith(".png")) {
                                imgUrls.add(imgUrl);
                            }
                        }
                        // -1 marks an unknown target index; UiHandler skips messages that carry
                        // it.
                        int data = -1;
                        if (taskHolder.thread instanceof WorkerThread) {
                            data = ((Integer) ((WorkerThread) taskHolder.thread).getData()).intValue();
                        }
                        Message msg = handler.obtainMessage();
                        msg.obj = new PromoInfo(string, imgUrls);
                        msg.what = UiHandler.UI_MSG_SET_PROMO_INFO;
                        msg.arg1 = data;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(UiHandler.UI_MSG_SET_PROMO_INFO_FAIL);
                    }
                }
                break;
            }
            // 搜索关键字
            case 8213: {
                // Extracts content → keyword and posts it as UI_MSG_KEYWORD. Parse errors are only
                // printed, so no POI search follows.
                if (taskHolder != null) {
                    try {
                        JSONObject json = new JSONObject(taskHolder.name);
                        String string = json.getString("content");
                        JSONObject jsonObject = new JSONObject(string);
                        string = jsonObject.getString("keyword");
                        Message msg = handler.obtainMessage();
                        msg.what = UiHandler.UI_MSG_KEYWORD;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarts both paging sequences: server pages from 1 and POI pages from 0. The list is
        // not cleared here; UiHandler clears it when a server page arrives while pageNum is 1.
        // Without a location fix nothing is fetched.
        if (startLatLng != null) {
            pageNum = 1;
            poiPageNum = 0;
            fetchHospitals(startLatLng, pageNum, 10, 5.0, keyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Server pages are used up before POI pages. Example with totalPages 2: the first pull-up
        // fetches server page 2, and merging that page starts POI page 0 on its own. Later
        // pull-ups raise poiPageNum while it is below maxPoiPageNum, then report the end of the
        // list.
        if (startLatLng != null) {
            if (pageNum < totalPages) {
                ++pageNum;
                fetchHospitals(startLatLng, pageNum, 10, 5.0, keyword);
            } else if (poiPageNum < maxPoiPageNum) {
                ++poiPageNum;
                searchNearby(startLatLng, keyword);
            } else {
                handler.sendEmptyMessage(UiHandler.UI_MSG_ISEND);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_toolbar_finish_layout:
                // 关闭当前界面
                finish();
                break;
            case R.id.map_tv: {
                // Without a location fix the map has no center, so the click is ignored.
                if (startLatLng == null) {
                    break;
                }
                // 创建意图对象
                Intent intent = new Intent(BdSearchHospitalsActivity.this,
                        NearHospitalMapActivity.class);
                // The whole hospitals list goes to the map screen as the user_info extra, along
                // with the center coordinates and the address string from the location fix.
                intent.putExtra("user_info", hospitals);
                intent.putExtra("latitude", startLatLng.latitude);
                intent.putExtra("longitude", startLatLng.longitude);
                intent.putExtra("address", address);
                startActivity(intent);
            }
            break;
            case R.id.loading_hint:
                // Retry after a failed fix. It shows the progress bar and hides and disables the
                // hint so it cannot be clicked twice, then restarts location, which ends again in
                // onReceiveLocation.
                loadingBar.setVisibility(View.VISIBLE);
                loadingHint.setVisibility(View.GONE);
                loadingHint.setEnabled(false);
                locationLoader.start();
                break;
            case R.id.near_hospital_ask_layout: {
                // Chat needs a logged-in user id. Only the first hospital in the list is used, and
                // it must carry a managerId. An empty list returns with no feedback, and a first
                // entry without managerId shows a toast instead.
                if (!TextUtils.isEmpty(BaseApplication.userId)) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    int count = hospitals.size();
                    if (count > 0) {
                        Hospital hospit = hospitals.get(0);
                        if (!TextUtils.isEmpty(hospit.managerId)) {
                            intent.putExtra("nick", hospit.doctorName);
                            // The avatar extra is the server base path joined directly with the
                            // doctor's avatar path.
                            intent.putExtra("avatarSmall", "http://api.host.example/pethouse" + hospit.doctorAvatar);
                            intent.putExtra("userId", hospit.managerId);
                        } else {
                            // 没有官方医院
                            ToastUtils.showToast(this, getString(R.string.no_official_hospital));
                            return;
                        }
                    } else {
                        return;
                    }
                    startActivity(intent);
                } else {
                    // 未登录则跳到登录界面
                    Intent loginIntent = new Intent(this, UserLoginActivity.class);
                    startActivity(loginIntent);
                }
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SDKInitializer.initialize runs before the layout is set and before
        // PoiSearch.newInstance, so it comes before any Baidu map component is used. Location is
        // not started here: onResume starts it while startLatLng is null, and LocationHelper
        // reports back to this activity's onReceiveLocation.
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_near_hospital);
        initViews();
        initListeners();
        poiSearch = PoiSearch.newInstance();// 创建POI检索实例
        // 为poi检索设置监听
        poiSearch.setOnGetPoiSearchResultListener(new PoiResultListener());
        // 定位服务
        locationLoader = new LocationHelper(this, this);
    }

    // 创建标题菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the map entry that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 释放
    @Override
    protected void onDestroy() {
        // Stops location, destroys the POI search instance and clears the adapter's context.
        // Clearing hospitals empties the same list the adapter reads. The result callback
        // registered in initListeners and onResume is removed last.
        super.onDestroy();
        locationLoader.stop();
        poiSearch.destroy();// 释放POI检索实例
        adapter.release();
        hospitals.clear();
        CommunityApi.getInstance().removeListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is handled; any other action returns false so default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // The new keyword drives the next refresh. Ending any refresh in progress and then
            // forcing pull-from-start refreshing goes through onPullDownToRefresh, which resets
            // both page counters and fetches with this keyword.
            keyword = searchEdit.getText().toString();
            listView.onRefreshComplete();
            listView.setmCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        Intent intent = null;
        // The clicked position is one higher than the hospitals index, so row position 1 maps to
        // hospitals.get(0). Entries with a uid, which addPoiInfos copies from each POI, open
        // HospitalDetailActivity; entries without one open OfficialHospitalActivity. Both screens
        // receive the entry and startLatLng.
        if (!TextUtils.isEmpty(hospitals.get(position - 1).uid)) {
            intent = new Intent(BdSearchHospitalsActivity.this,
                    HospitalDetailActivity.class);
            intent.putExtra("hospitalItem", hospitals.get(position - 1));
            intent.putExtra("startLatLng", startLatLng);
        } else {
            intent = new Intent(BdSearchHospitalsActivity.this,
                    OfficialHospitalActivity.class);
            intent.putExtra("hospitalItem", hospitals.get(position - 1));
            intent.putExtra("startLatLng", startLatLng);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same map launch as the map_tv click. With no location fix the item does nothing here,
        // but it is still passed to the superclass.
        switch (item.getItemId()) {
            // 点击查看地图
            case R.id.menu_map: {
                if (startLatLng == null) {
                    break;
                }
                // 创建意图对象
                Intent intent = new Intent(BdSearchHospitalsActivity.this,
                        NearHospitalMapActivity.class);
                // 传递值给下一个activity
                intent.putExtra("user_info", hospitals);
                intent.putExtra("latitude", startLatLng.latitude);
                intent.putExtra("longitude", startLatLng.longitude);
                intent.putExtra("address", address);
                // 启动activity
                startActivity(intent);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the result callback while paused; onResume registers it again.
        CommunityApi.getInstance().removeListener(this);
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        // Location is taken once: the loader is stopped on every callback, whether it succeeded or
        // not. Only location types 61 and 161 are accepted. A null location or any other type
        // falls through to the failure UI, which enables the hint so the user can retry.
        locationLoader.stop();
        if (location != null) {
            if (location.getLocType() == 61 || location.getLocType() == 161) {
                startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (startLatLng != null) {
                    this.address = location.getAddrStr();
                    // The first fetch uses the current pageNum (1 on a new activity) and passes a
                    // null keyword rather than the keyword field.
                    fetchHospitals(startLatLng, pageNum, 10, 5.0, null);
                    return;
                }
            }
        }
        loadingHint.setVisibility(View.VISIBLE);
        loadingHint.setEnabled(true);
        loadingHint.setText(R.string.locate_fail_tips);
        loadingBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.locate_fail_tips, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityApi.getInstance().addListener(this);
        // Starting location only while startLatLng is null lets a returning user keep the existing
        // list instead of locating again.
        if (startLatLng == null) {
            locationLoader.start();
        }

    }


    // poi搜索回调类
    private class PoiResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null, not-found or permission-unfinished result adds nothing and keeps the
            // previous maxPoiPageNum. In every case UI_MSG_COMPLETE is posted, so the refresh ends
            // and the empty-list hint is updated.
            if (poiResult != null) {
                if (SearchResult.ERRORNO.RESULT_NOT_FOUND != poiResult.error
                        && SearchResult.ERRORNO.PERMISSION_UNFINISHED != poiResult.error) {
                    // maxPoiPageNum bounds later POI paging in onPullUpToRefresh.
                    maxPoiPageNum = poiResult.getTotalPageNum();// 最大页数
                    addPoiInfos(poiResult.getAllPoi());// 获取POI
                }
            }
            handler.sendEmptyMessage(UiHandler.UI_MSG_COMPLETE);// 刷新完成
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {

        }
    }

    // 医院列表适配器
    private static class HospitalAdapter extends BaseAdapter {
        /**
         * Used only to inflate rows; release sets it to null in onDestroy.
         */
        private Context context;
        /**
         * The activity's hospitals list itself, assigned by reference in the constructor.
         */
        private List<Hospital> hospitalList;
        // 医院图片配置
        private DisplayImageOptions imageOptions;

        // 构造
        public HospitalAdapter(Context context, List<Hospital> hospitals) {
            this.context = context;
            this.hospitalList = hospitals;
            // Shows a placeholder while loading and the default hospital image for an empty or
            // failed URL. Images are cached in memory and on disk, scaled exactly and decoded as
            // RGB_565.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_loading)
                    .showImageForEmptyUri(R.drawable.hospital_default)
                    .showImageOnFail(R.drawable.hospital_default).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        // 释放
        public void release() {
            context = null;
        }

        @Override
        public int getCount() {
            return hospitalList.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled. A new row is inflated once and its views are cached in a
            // ViewHolder tag, and a reused convertView gives back that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.hospital_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.hospital_item_pic_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.hospital_item_name_tv);
                holder.subTitleText = (TextView) convertView.findViewById(R.id.hospital_item_sub_title);
                holder.distanceText = (TextView) convertView.findViewById(R.id.hospital_item_distance_tv);
                holder.addressText = (TextView) convertView.findViewById(R.id.hospital_item_address_tv);
                holder.officialIcon = (ImageView) convertView.findViewById(R.id.hospital_item_official_hospital_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Hospital hospital = hospitalList.get(position);
            if (hospital != null) {

                holder.nameText.setText(hospital.name);
                if (hospital.subTitle == null || TextUtils.isEmpty(hospital.subTitle)) {
                    holder.subTitleText.setVisibility(View.GONE);
                } else {
                    holder.subTitleText.setVisibility(View.VISIBLE);
                    holder.subTitleText.setText(hospital.subTitle);
                }
                DecimalFormat df = new DecimalFormat("0.00");
                // The distance is shown with two decimals plus "km", so 1.2345 becomes "1.23km".
                holder.distanceText.setText(String.format(df.format(hospital.distance)) + "km");

                holder.addressText.setText(hospital.address);
                // 加载网络图片
                ImageLoader.getInstance().displayImage(hospital.imageUrl,
                        holder.picView, imageOptions);
                // Entries with a non-empty uid hide the official badge and clear the name's
                // compound drawables; entries without a uid show the badge.
                if (!TextUtils.isEmpty(hospital.uid)) {
                    holder.officialIcon.setVisibility(View.GONE);
                    holder.nameText.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.officialIcon.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        // viewholder
        private static class ViewHolder {
            // 医院图片
            ImageView picView;
            // 医院名字
            TextView nameText;
            // 子标题
            TextView subTitleText;
            // 距离
            TextView distanceText;
            TextView addressText;
            // 官方医院标识
            ImageView officialIcon;
        }
    }

    // Ui handler
    private static class UiHandler extends Handler {
        // 失败
        public static final int UI_MSG_FAILURE = 4142;
        // 刷新完成
        public static final int UI_MSG_COMPLETE = 4152;
        // 到底了
        public static final int UI_MSG_ISEND = 4145;
        // 获取失败
        public static final int UI_MSG_REQUEST_FAIL = 4148;
        // 获取成功
        public static final int UI_MSG_HOSPITAL_PAGE = 4149;
        // 设置promoInfo
        public static final int UI_MSG_SET_PROMO_INFO = 4884;
        // 设置失败
        public static final int UI_MSG_SET_PROMO_INFO_FAIL = 4885;
        // 获取搜索关键字
        public static final int UI_MSG_KEYWORD = 8213;

        /**
         * A weak reference lets the activity be garbage collected while messages are still queued.
         * Messages that arrive after that are dropped by the null check in handleMessage.
         */
        private WeakReference<BdSearchHospitalsActivity> activityRef;

        // 构造
        public UiHandler(BdSearchHospitalsActivity activity) {
            activityRef = new WeakReference<BdSearchHospitalsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case UI_MSG_KEYWORD: {
                        // An empty keyword from the server falls back to the default term, and the
                        // POI search runs only if a location fix exists.
                        activityRef.get().keyword = (String) msg.obj;
                        if (TextUtils.isEmpty(activityRef.get().keyword)) {
                            activityRef.get().keyword = "宠物医院";
                        }
                        if (activityRef.get().startLatLng != null) {
                            activityRef.get().searchNearby(activityRef.get().startLatLng, activityRef.get().keyword);
                        }
                    }
                    break;
                    case UiHandler.UI_MSG_FAILURE:// 获取失败
                        // Sent when searchNearby had no center. It stops the spinner and the
                        // refresh and restores the default keyword.
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.get_data_fail));
                        activityRef.get().listView.onRefreshComplete();
                        // 默认关键字
                        activityRef.get().keyword = "宠物医院";
                        break;
                    case UiHandler.UI_MSG_COMPLETE:// 获取同步数据完毕
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().adapter.notifyDataSetChanged();
                        activityRef.get().listView.onRefreshComplete();
                        // An empty list turns the hint into a disabled "no hospitals" label, so
                        // clicking it does not restart location.
                        if (activityRef.get().hospitals.isEmpty()) {
                            activityRef.get().loadingHint.setVisibility(View.VISIBLE);
                            activityRef.get().loadingHint.setEnabled(false);
                            activityRef.get().loadingHint.setText(activityRef.get().getString(R.string.hospital_empty));
                        } else {
                            activityRef.get().loadingHint.setVisibility(View.GONE);
                        }
                        break;
                    case UI_MSG_ISEND:// 到底了
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.is_end));
                        activityRef.get().listView.onRefreshComplete();
                        break;
                    case UiHandler.UI_MSG_REQUEST_FAIL: {
                        // Rolling pageNum back makes the next pull-up request the same page again.
                        // For example, a failed page 3 leaves pageNum at 2, and the retry asks for
                        // 3. Page 1 is never rolled back.
                        if (activityRef.get().pageNum > 1) {
                            activityRef.get().pageNum--;
                        }
                        ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.get_data_fail));
                        activityRef.get().listView.onRefreshComplete();
                    }
                    break;
                    case UiHandler.UI_MSG_HOSPITAL_PAGE: {
                        // Page 1 replaces the list and later pages append to it. prepareDisplay
                        // runs on each entry before it is added.
                        if (1 == activityRef.get().pageNum) {
                            activityRef.get().hospitals.clear();
                        }
                        HospitalPage hospitalPage = (HospitalPage) msg.obj;
                        Hospital hospital = null;
                        for (int i = 0; i < hospitalPage.hospitals.size(); i++) {
                            hospital = hospitalPage.hospitals.get(i);
                            hospital.prepareDisplay();
                        }
                        activityRef.get().totalPages = hospitalPage.pageCount;
                        activityRef.get().hospitals.addAll(hospitalPage.hospitals);
                        activityRef.get().adapter.notifyDataSetChanged();
                        // 医院列表加载完后继续poi搜索
                        if (activityRef.get().pageNum >= activityRef.get().totalPages) {
                            activityRef.get().searchNearby(activityRef.get().startLatLng, activityRef.get().keyword);
                        } else {
                            sendEmptyMessage(UI_MSG_COMPLETE);
                        }
                    }
                    break;
                    case UiHandler.UI_MSG_SET_PROMO_INFO: {
                        // arg1 is the index recorded when the POI entry was appended, and -1 means
                        // unknown. An index outside the current list throws
                        // IndexOutOfBoundsException, which is caught, so the message is dropped.
                        int position = msg.arg1;
                        if (-1 != position) {
                            try {
                                PromoInfo promoInfo = (PromoInfo) msg.obj;
                                Hospital hospit = activityRef.get().hospitals.get(position);
                                hospit.description = promoInfo.description;
                                hospit.imageUrls = promoInfo.imageUrls;
                                // The first kept image becomes the row image. With no images,
                                // imageUrl keeps its earlier value.
                                if (hospit.imageUrls.size() > 0) {
                                    hospit.imageUrl = hospit.imageUrls.get(0);
                                }
                                activityRef.get().adapter.notifyDataSetChanged();
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Carries the parsed promo description and image URLs from onResult to UiHandler inside
     * Message.obj.
     */
    private static class PromoInfo {
        // 描述
        String description;
        // 图片
        ArrayList<String> imageUrls;

        public PromoInfo() {
        }

        public PromoInfo(String str, ArrayList<String> imageUrls) {
            this.description = str;
            this.imageUrls = imageUrls;
        }
    }

}
