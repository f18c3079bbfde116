/*
 * Lists doctors with pull-to-refresh paging and opens a doctor's detail screen on tap. Each load
 * goes through TaskExecutor with an explicit page number. onResult parses the reply and posts it
 * to the handler, which replaces doctorPage.items for the first page or appends for later pages.
 * Pull-up derives the next page from the page number in the last received result, so a failed
 * request leaves the paging unchanged. Results arrive only between onResume and onPause, while the
 * activity is registered with CommunityApi.
 */
package ideal.pet.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import ideal.pet.community.model.DoctorPage;
import ideal.pet.model.CommunityItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class AllDoctorMessageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    private PullToRefreshListView listView;
    private DoctorMessageAdapter adapter;
    private RelativeLayout loadingLayout;
    /**
     * Its items list is the adapter's list as well, so the handler only clears and refills it in
     * place.
     */
    private DoctorPage doctorPage = new DoctorPage();
    /**
     * Page last requested; onResult compares it with 1 to choose between replacing and appending.
     */
    private int page = 1;
    private DoctorMessageHandler handler = new DoctorMessageHandler(this);

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.all_doctors_listview);
        adapter = new DoctorMessageAdapter(this, doctorPage.items);
        listView.setAdapter(adapter);
        loadingLayout = (RelativeLayout) findViewById(R.id.all_doctors_loading_layout);
    }

    private void loadDoctors(int page) {
        // The page is passed explicitly; the reply comes back through onResult with method 8207.
        TaskExecutor.execute(new LoadDoctorMessageTask(this, page));
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_doctors);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onResult(int method, TaskHolder holder) {
        switch (method) {
            case 8207:
                if (null == holder || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(4134);
                    return;
                }

                DoctorPage doctors = JsonParser.parseDoctorPage(holder.name);

                if (doctors == null) {
                    handler.sendEmptyMessage(4134);
                    return;
                }

                Message msg = this.handler.obtainMessage();
                msg.obj = doctors;

                if (1 == page) {// first-time loading
                    msg.what = 4136;
                } else {
                    msg.what = 4135;
                }

                this.handler.sendMessage(msg);

                break;
            default:
                break;
        }
    }

    /**
     * Keeps only a weak reference so pending messages do not hold a finished activity; a message
     * that arrives after the activity is collected does nothing.
     */
    private static class DoctorMessageHandler extends Handler {
        private WeakReference<AllDoctorMessageActivity> activityRef;

        public DoctorMessageHandler(AllDoctorMessageActivity activity) {
            this.activityRef = new WeakReference<AllDoctorMessageActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // get data fail
                case 4134:
                    // Failure also hides the loading layout and ends the refresh animation. page
                    // is not rolled back, because pull-up rebuilds it from doctorPage.page.
                    ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.get_data_fail));
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().loadingLayout
                            .setVisibility(View.GONE);
                    break;
                case 4135:
                    DoctorPage doctors = (DoctorPage) msg.obj;
                    // prepare() runs on each received page before its fields are copied; a later
                    // page's items are appended after the existing ones.
                    doctors.prepare();
                    activityRef.get().doctorPage.page = doctors.page;
                    activityRef.get().doctorPage.total = doctors.total;
                    activityRef.get().doctorPage.totalPages = doctors.totalPages;

                    activityRef.get().doctorPage.items.addAll(doctors.items);
                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().listView.onRefreshComplete();
                    break;
                case 4136:
                    DoctorPage tmp = (DoctorPage) msg.obj;
                    tmp.prepare();
                    activityRef.get().doctorPage.page = tmp.page;
                    activityRef.get().doctorPage.total = tmp.total;
                    activityRef.get().doctorPage.totalPages = tmp.totalPages;

                    // First page: clearing first makes a pull-down refresh replace the list rather
                    // than duplicate it.
                    activityRef.get().doctorPage.items.clear();
                    activityRef.get().doctorPage.items.addAll(tmp.items);
                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().loadingLayout
                            .setVisibility(View.GONE);
                    break;
                case 4137:
                    // Last page already reached; no request was made.
                    ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.is_end));
                    activityRef.get().listView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Renders one row per CommunityItem from the activity's shared list; taps are handled by the
     * activity's onItemClick, not here.
     */
    private static class DoctorMessageAdapter extends BaseAdapter {

        private Context context;
        private List<CommunityItem> items;
        private DisplayImageOptions options;

        public DoctorMessageAdapter(Context context, List<CommunityItem> items) {
            this.context = context;
            this.items = items;

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        public void release() {
            this.context = null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused, with their child views cached in the row's tag.
            DoctorMessageViewHolder holder = null;

            if (convertView == null) {
                holder = new DoctorMessageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.all_doctor_item, null);

                holder.image = (ImageView) convertView
                        .findViewById(R.id.doctor_item_img);

                holder.name = (TextView) convertView
                        .findViewById(R.id.doctor_item_name_tv);

                holder.info = (TextView) convertView
                        .findViewById(R.id.doctor_item_tv);

                convertView.setTag(holder);
            } else {
                holder = (DoctorMessageViewHolder) convertView.getTag();
            }

            CommunityItem item = items.get(position);

            // The avatar address is the item's avatarSmall path appended to the API base; a null
            // item leaves the reused row's earlier content in place.
            if (item != null) {
                // load avatar
                ImageLoader.getInstance().displayImage("http://api.companion.example/app" +
                        item.avatarSmall, holder.image,
                        options);
                holder.name.setText(item.nick);
                // Shown as tag, colon, hospital. For example, tag "X" at hospital "H" reads "X:H".
                holder.info.setText(item.tag + ":" + item.stats.name);
            }

            return convertView;
        }

        private static class DoctorMessageViewHolder {
            ImageView image;
            TextView name;
            TextView info;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is reduced by one to index doctorPage.items, with the list's first row
        // not counted as data. The tapped item goes to DoctorDetailActivity as the doctor_item
        // extra.
        Intent intent = new Intent(this, DoctorDetailActivity.class);
        intent.putExtra("doctor_item", doctorPage.items.get(position - 1));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // remove listener
        CommunityApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // reg result
        CommunityApi.getInstance().addListener(this);

        // Loads only while the list is empty, so resuming keeps what was already fetched.
        if (doctorPage.items.size() == 0) {
            loadDoctors(page);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Back to 1 so the result replaces the list.
        page = 1;
        loadDoctors(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page is the last received page plus one: at 2 of 4 it requests 3, while at 4 of
        // 4 only the end message is posted.
        if (doctorPage.page < doctorPage.totalPages) {
            page = doctorPage.page + 1;
            loadDoctors(page);
        } else {
            handler.sendEmptyMessage(4137);
        }
    }

}
