/*
 * Lists pet hospitals near the user, page by page. A location listener stores the coordinates and
 * address, and the first fix that arrives while the list is empty starts a load of page 1.
 * Pull-down reloads page 1, and pull-up asks for the next page until pageCount is reached. Replies
 * reach onResult, where they are parsed and posted to a weak-referenced handler; the handler
 * replaces or extends the one list the adapter shares, then ends the refresh animation. The menu
 * opens a map with the list and position, and tapping a row opens that hospital's detail screen.
 */
package ideal.pet.discovery.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.model.HospitalPage;
import ideal.pet.discovery.ui.a.LocationHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近医院
 */
public class NearPetHospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    /**
     * List adapter that reads hospitalData.hospitals directly.
     */
    private HospitalViewHolder hospitalAdapter;
    /**
     * Moves parsed results onto the handler's thread into handleHospitalMessage.
     */
    protected HospitalHandler handler = new HospitalHandler(this);
    private RelativeLayout loadLayout;
    /**
     * Holds the paging counts and the hospital list. The adapter keeps a reference to this very
     * list, so the list must be changed in place and never reassigned.
     */
    private HospitalPage hospitalData = new HospitalPage();
    private PullToRefreshListView hospitalListView;

    /**
     * Last page requested. onResult reads it when a reply arrives to choose between replacing the
     * list (page 1) and appending to it.
     */
    private int page = 1;

    /**
     * Both coordinates stay 0 until the first fix, and onResume restarts location while either one
     * is still 0.
     */
    double latitude = 0.0;

    double longitude = 0.0;
    private LocationHelper locationHelper;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the map SDK with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_near_hospital);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initViews();
        bindListeners();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        // The listener writes the coordinates and address into this activity's fields.
        locationHelper = new LocationHelper(this, new HospitalLocationListener());

        hospitalListView = (PullToRefreshListView) findViewById(R.id.near_hospital_listview);
        // Passes the shared list, not a copy, so the handler's later edits appear after
        // notifyDataSetChanged.
        hospitalAdapter = new HospitalViewHolder(NearPetHospitalActivity.this, hospitalData.hospitals);
        hospitalListView.setAdapter(hospitalAdapter);
        loadLayout = (RelativeLayout) findViewById(R.id.near_hospital_load_layout);
    }

    /**
     * Overridable hook that the map menu item uses to attach the list to its intent.
     */
    protected void putHospitalList(Intent intent, String key, ArrayList<Hospital> hospitals) {
        intent.putExtra(key, hospitals);
    }


    private class HospitalLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The fields are stored before onLocationReceived runs, so the load and the map menu
            // read the new values.
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            address = bdLocation.getAddrStr();
            onLocationReceived(bdLocation);
        }
    }

    protected void onLocationReceived(BDLocation bdLocation) {
        // Loads page 1 only while no hospitals are held and a longitude is set, so later fixes
        // don't reload. For example, a first fix at longitude 116.4 with an empty list requests 10
        // hospitals.
        if (hospitalData.hospitals.size() <= 0
                && longitude != 0 && longitude != 0) {
            loadHospitals(page, 10);
        }
    }


    private void loadHospitals(int page, int pageSize) {
        // Runs the request through TaskExecutor; onResult handles the reply.
        TaskExecutor.execute(new NearPetHospitalLoadTask(this, page, pageSize));
    }

    private void bindListeners() {
        hospitalListView.setOnRefreshListener(this);
        hospitalListView.setOnItemClickListener(NearPetHospitalActivity.this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        page = 1;
        loadHospitals(page, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: with pageCount 3, pull-ups from pages 1 and 2 request pages 2 and 3. At page 3,
        // message 4145 ends the refresh without loading.
        if (page < hospitalData.pageCount) {
            page++;
            loadHospitals(page, 10);
        } else {
            // Sent through the handler so the toast and onRefreshComplete run on the same thread
            // as the other outcomes.
            handler.sendEmptyMessage(4145);
        }
    }

    @Override
    public void onResult(int taskId, TaskHolder holder) {
        // 8210: hospital list result
        if (8210 == taskId) {
            // A missing holder or an empty body counts as failure, as does a body that fails to
            // parse below.
            if (holder == null || TextUtils.isEmpty(holder.name)) {
                handler.sendEmptyMessage(4142);
                return;
            }
            HospitalPage hospitalPage = JsonParser.parseHospitalPage(holder.name);
            if (hospitalPage == null) {
                handler.sendEmptyMessage(4142);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = hospitalPage;
                // page is read when the reply arrives: 1 means replace (4144), and any other page
                // means append (4143).
                if (1 == page) {
                    msg.what = 4144;
                } else {
                    msg.what = 4143;
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages don't keep it reachable. Messages that arrive
     * after it has been collected are dropped.
     */
    protected static class HospitalHandler extends Handler {

        private WeakReference<NearPetHospitalActivity> activityRef;

        public HospitalHandler(NearPetHospitalActivity activity) {
            this.activityRef = new WeakReference<NearPetHospitalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleHospitalMessage(activityRef, msg);
            }
        }
    }

    /**
     * Called only while the activity is still reachable. Every handled message ends the
     * pull-to-refresh animation, and the two load results also hide the loading layout.
     */
    protected void handleHospitalMessage(WeakReference<NearPetHospitalActivity> activityRef, Message msg) {
        switch (msg.what) {
            case 4142:// 失败
                // Rolls back the page that failed so the next pull-up asks for it again. For
                // example, a failed page 3 leaves page at 2, and the next pull-up retries 3.
                if (activityRef.get().page > 1) {
                    activityRef.get().page--;
                }
                ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.get_data_fail));
                activityRef.get().hospitalListView.onRefreshComplete();
                break;
            case 4143:// 加载
                HospitalPage hospitalPage = (HospitalPage) msg.obj;
                // Copies the paging counts so onPullUpToRefresh compares against the latest
                // pageCount.
                activityRef.get().hospitalData.pageCount = hospitalPage.pageCount;
                activityRef.get().hospitalData.currentPage = hospitalPage.currentPage;
                activityRef.get().hospitalData.totalCount = hospitalPage.totalCount;
                activityRef.get().hospitalData.hospitals.addAll(hospitalPage.hospitals);
                activityRef.get().hospitalAdapter.notifyDataSetChanged();
                activityRef.get().hospitalListView.onRefreshComplete();
                activityRef.get().loadLayout.setVisibility(View.GONE);
                break;
            case 4144:// 刷新
                HospitalPage hospitalPage2 = (HospitalPage) msg.obj;
                activityRef.get().hospitalData.pageCount = hospitalPage2.pageCount;
                activityRef.get().hospitalData.currentPage = hospitalPage2.currentPage;
                activityRef.get().hospitalData.totalCount = hospitalPage2.totalCount;
                // Clears and refills the same list object the adapter holds, so it sees the
                // change.
                activityRef.get().hospitalData.hospitals.clear();
                activityRef.get().hospitalData.hospitals.addAll(hospitalPage2.hospitals);
                activityRef.get().hospitalAdapter.notifyDataSetChanged();
                activityRef.get().hospitalListView.onRefreshComplete();
                activityRef.get().loadLayout.setVisibility(View.GONE);
                break;
            case 4145:// 没有更多
                ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.is_end));
                activityRef.get().hospitalListView.onRefreshComplete();
                break;
        }
    }

    /**
     * Adapter that draws one row per hospital from the list it was given. onDestroy nulls its
     * context through clearContext.
     */
    static class HospitalViewHolder extends BaseAdapter {
        private DisplayImageOptions mOptions;

        private Context context;
        private List<Hospital> hospitals;

        public HospitalViewHolder(Context context, List<Hospital> hospitals) {
            this.context = context;
            this.hospitals = hospitals;

            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pictures_no_detail)
                    .showImageForEmptyUri(R.drawable.pictures_no_detail)
                    .showImageOnFail(R.drawable.pictures_no_detail).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        /**
         * After this call, getView can't inflate rows or load the badge, so the adapter must not
         * draw again.
         */
        public void clearContext() {
            context = null;
        }

        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            HospitalItemHolder holder;
            // Rows are recycled: a new row inflates the layout and caches its views in a holder
            // tag, while a reused row takes that holder back.
            if (v == null) {
                holder = new HospitalItemHolder();
                v = LayoutInflater.from(context).inflate(
                        R.layout.hospital_item, null);
                holder.picView = (ImageView) v.findViewById(R.id.hospital_item_pic_img);
                holder.nameView = (TextView) v
                        .findViewById(R.id.hospital_item_name_tv);
                holder.distanceView = (TextView) v
                        .findViewById(R.id.hospital_item_distance_tv);
                holder.addressView = (TextView) v
                        .findViewById(R.id.hospital_item_address_tv);
                holder.certView = (ImageView) v.findViewById(R.id.hospital_item_official_hospital_img);
                v.setTag(holder);
            } else {
                holder = (HospitalItemHolder) v.getTag();
            }
            Hospital hospital = hospitals.get(position);
            if (hospital != null) {
                holder.nameView.setText(hospital.name);

                // 两位小数
                DecimalFormat df = new DecimalFormat("0.00");
                // Two decimals followed by "km"; for example, a distance of 1.234 shows as 1.23km.
                holder.distanceView.setText(String.format(df.format(hospital.distance)) + "km");

                holder.addressView.setText(hospital.address);
                // Only images found in neither the memory cache nor the disk cache get the fade-in
                // listener, so cached images appear at once. A null URL also takes the plain
                // branch.
                if ((hospital.picUrl != null)
                        && (ImageLoader.getInstance().getMemoryCache()
                        .get(hospital.picUrl) == null)
                        && (ImageLoader.getInstance().getDiskCache()
                        .get(hospital.picUrl) == null)) {
                    ImageLoader.getInstance().displayImage(hospital.picUrl,
                            holder.picView, mOptions,
                            new FadeInImageListener(this));
                } else {
                    ImageLoader.getInstance().displayImage(hospital.picUrl,
                            holder.picView, mOptions);
                }
                // Recycled rows may still carry an earlier badge, so both branches set the badge's
                // visibility and the name's left drawable.
                if (TextUtils.isEmpty(hospital.officialCertified)) {
                    holder.certView.setVisibility(View.GONE);
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.certView.setVisibility(View.VISIBLE);
                    //显示官方认证标记
                    Drawable drawable = context.getResources().getDrawable(R.drawable.officail_certification);
                    // setCompoundDrawables uses the drawable's bounds as given, so they are first
                    // set to its intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    holder.nameView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            return v;
        }

        private static class HospitalItemHolder {
            ImageView picView;
            TextView nameView;
            TextView distanceView;
            TextView addressView;
            ImageView certView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter's context and stops location updates once the screen is destroyed.
        hospitalAdapter.clearContext();
        locationHelper.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(NearPetHospitalActivity.this, HospitalDetailActivity.class);
        // List positions run one ahead of the hospitals index, so position 1 opens
        // hospitals.get(0).
        intent.putExtra("hospitalItem", hospitalData.hospitals.get(position - 1));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map:
                Intent intent = new Intent(NearPetHospitalActivity.this, NearHospitalMapActivity.class);
                // Hands the map screen the loaded hospitals, along with the stored coordinates and
                // address under these keys.
                putHospitalList(intent, "user_info", hospitalData.hospitals);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters from CommunityApi; addListener in onResume pairs with this.
        CommunityApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityApi.getInstance().addListener(this);
        // Location starts only while no fix has been stored, so a resumed screen that already has
        // coordinates reuses them.
        if (longitude == 0 || latitude == 0) {
            locationHelper.start();
        }
    }
}
