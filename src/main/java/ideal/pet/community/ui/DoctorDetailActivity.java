/*
 * Shows one doctor's profile: avatar, hospital, answer count, an approval percentage computed from
 * the loaded item, an introduction and a list of recent questions. The doctor comes either as a
 * serialized item in the launching intent or is fetched by id. Each resume registers the activity
 * with CommunityApi and, in refreshData, starts background load tasks for whatever is still
 * missing. onResult turns raw responses into parsed objects and posts them to DetailHandler, which
 * updates the views and the shared question list that RecentAdapter reads. Protected no-op or
 * one-line hooks let subclasses change titles, visibility, labels and the map target.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaNex.ui.UserLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.model.QuestionBundle;
import ideal.pet.community.model.RecentQuestion;
import ideal.pet.discovery.ui.NearHospitalMapForOneActivity;
import ideal.pet.model.CommunityItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DoctorDetailActivity extends DialogActivity implements
        ResultCallback, View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AppBarLayout.OnOffsetChangedListener {
    private TextView titleText;
    protected CommunityItem doctorItem;
    private LinearLayout answerLayout;
    private CoordinatorLayout contentLayout;
    private LinearLayout detailLayout;
    private FloatingActionButton chatButton;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView backdropImage;
    private ListView recentListView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView addressText;
    private TextView answerNumText;
    private TextView admireText;
    private RelativeLayout loadLayout;
    private TextView introductionText;
    private TextView companyText;
    private LinearLayout scrollLayout;
    /**
     * Built during construction, so the handler uses the main looper, and onResult's results reach
     * the views on the UI thread. It holds the activity only weakly.
     */
    private DetailHandler handler = new DetailHandler(this);
    private LinearLayout recentLayout;
    /**
     * Starts empty, and its questions list object is handed to RecentAdapter in initViews. It must
     * keep the same list instance, which is why the handler clears and refills it rather than
     * replacing it.
     */
    private QuestionBundle detailData = new QuestionBundle();
    private RecentAdapter recentAdapter;
    private TextView toolbarTitleText;
    private LinearLayout baseInfoLayout;
    /**
     * Set to CAN_TO_ASK only in onCreate's first branch; it is not read elsewhere in this class.
     */
    private AskState askState = AskState.CAN_NOT_TO_ASK;
    private String doctorId;
    /**
     * Read from the "isCan" extra and defaults to false when the extra is absent.
     */
    private boolean canAsk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        // Extras must be read before initViews and bindListeners, because onCreate's branch below
        // relies on doctorItem, doctorId and canAsk.
        readIntentExtras();
        initViews();
        bindListeners();

        if (DeviceInfo.supportsStatusBarColor()) {
            Window window = getWindow();
            window.setStatusBarColor(getColor(android.R.color.transparent));
        }

        // Without a serialized item but with the ask flag set, the ask bar stays visible and the
        // doctor loads later in refreshData. In every other case the views are filled now, which
        // does nothing for a null item, and the ask bar is hidden.
        if (doctorItem == null && canAsk) {
            if (!TextUtils.isEmpty(doctorId) || canAsk) {
                askState = AskState.CAN_TO_ASK;
                detailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fillDoctorInfo(doctorItem);
            detailLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing for a null item, so the loading overlay stays up until a detail arrives. Image
     * caching is turned off for both images here, so each fill requests them again.
     */
    protected void fillDoctorInfo(CommunityItem item) {
        if (item != null) {
            loadLayout.setVisibility(View.GONE);
            DisplayImageOptions optionsSummary = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pictures_no)
                    .showImageForEmptyUri(R.drawable.pictures_no)
                    .showImageOnFail(R.drawable.pictures_no).cacheInMemory(false)
                    .cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(false)
                    .cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            String avatarUrl = item.avatarUrl;
            ImageLoader.getInstance().displayImage(avatarUrl,
                    backdropImage, optionsSummary);

            // The item only carries a path for the small avatar, so the path is appended to the
            // fixed service prefix. The large one is used as given.
            String smallAvatarUrl = "http://api.petservice.example/pets" + item.avatarSmall;
            ImageLoader.getInstance().displayImage(smallAvatarUrl,
                    avatarImage, optionsAvatar);

            // Subclasses can override setJoinedText; by default the name shows as nick, a hyphen,
            // then tag.
            setJoinedText(nameText, item.nick, item.tag);

            // Requires item.stats to be non-null; shown as "hospital-address".
            String address = item.stats.name + "-" + item.stats.address;

            addressText.setText(address);
            answerNumText.setText(item.width + "");

            // The rate is height over width as a percentage with two decimals. For example, height
            // 3 and width 4 gives 0.75 × 100, shown as "75.00%". A width of 0 shows "0.00%"
            // instead of dividing by zero.
            DecimalFormat df = new DecimalFormat("0.00");
            double rate;
            if (item.width == 0) {
                rate = 0;
            } else {
                rate = (double) item.height / item.width * 100;
            }
            String admireString = df.format(rate);
            admireText.setText(String.format(admireString) + "%");
            introductionText.setText("    " + item.content);
            companyText.setText("    " + item.stats.introduction);

        }
    }

    /**
     * Subclass hook for the collapsing toolbar title; by default it uses the doctor_describe
     * string.
     */
    protected void setToolbarTitle(CollapsingToolbarLayout bar) {
        bar.setTitle(getString(R.string.doctor_describe));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.doctor_detail_collapsing_toolbar);
        setToolbarTitle(collapsingToolbar);
        backdropImage = (ImageView) findViewById(R.id.doctor_detail_backdrop);
        avatarImage = (ImageView) findViewById(R.id.doctor_detail_avatar_img);
        nameText = (TextView) findViewById(R.id.base_info_name_tv);
        addressText = (TextView) findViewById(R.id.base_info_addr_tv);
        answerNumText = (TextView) findViewById(R.id.base_info_answer_num_tv);
        admireText = (TextView) findViewById(R.id.base_info_admire_tv);
        loadLayout = (RelativeLayout) findViewById(R.id.doctor_detail_load_layout);
        introductionText = (TextView) findViewById(R.id.doctor_detail_doctor_introduction_tv);
        companyText = (TextView) findViewById(R.id.doctor_detail_company_tv);
        recentListView = (ListView) findViewById(R.id.doctor_detail_new_listview);
        contentLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        // The adapter gets the same list object that detailData owns, so later in-place updates
        // appear once notifyDataSetChanged is called.
        recentAdapter = new RecentAdapter(this, detailData.questions);
        recentListView.setAdapter(recentAdapter);
        recentLayout = (LinearLayout) findViewById(R.id.doctor_detail_recent_layout);
        detailLayout = (LinearLayout) findViewById(R.id.doctor_detail_layout);
        chatButton = (FloatingActionButton) findViewById(R.id.doctor_detail_button);
        answerLayout = (LinearLayout) findViewById(R.id.base_info_answer_layout);
        titleText = (TextView) findViewById(R.id.doctor_detail_title_tv);
        baseInfoLayout = (LinearLayout) findViewById(R.id.base_info_parent_layout);
        toolbarTitleText = (TextView) findViewById(R.id.doctor_detail_title_tv);
        scrollLayout = (LinearLayout) findViewById(R.id.doctor_detail_scrollview_layout);
        appBar = (AppBarLayout) findViewById(R.id.doctor_detail_appbar);
        // Registers onOffsetChanged so the toolbar scrim fades in as the app bar collapses.
        appBar.addOnOffsetChangedListener(this);

        // These hook calls run after every view is looked up, so overrides may use any field
        // assigned above. By default they make the answer and recent sections visible.
        showView(answerLayout);
        prepareText(titleText);
        showContent(contentLayout);
        prepareLinearLayout(baseInfoLayout);
        revealView(recentLayout);
    }

    /**
     * 显示视图
     */
    protected void showView(View answerLayout) {
        answerLayout.setVisibility(View.VISIBLE);
    }

    protected void showContent(CoordinatorLayout layout) {
        prepareScrollLayout(scrollLayout);
    }

    protected void prepareScrollLayout(LinearLayout layout) {
    }

    protected void prepareText(TextView describeText) {
    }

    protected void prepareLinearLayout(LinearLayout baseInfoLayout) {
    }

    protected void setJoinedText(TextView nameText, String nick, String tag) {
        nameText.setText(nick + "-" + tag);
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
        // Runs on every resume. The doctor is fetched by id only while no item is held. Questions
        // load only while the list is empty, so a resume after a successful load does not refetch
        // them. Once a fetched detail is stored, later resumes key questions by the item's
        // userName.
        if (doctorItem == null) {
            fetchDoctor(doctorId);
            if (detailData.questions.size() == 0) {
                fetchQuestions(doctorId, -1, -1);
            }
        } else {
            if (detailData.questions.size() == 0) {
                fetchQuestions(doctorItem.userName, -1, -1);
            }
        }
    }

    protected void revealView(View layout) {
        layout.setVisibility(View.VISIBLE);
    }


    /**
     * 子类可重写，处理传入的医生数据
     *
     * @param detailData 传入的医生数据
     */
    protected void onDetailLoaded(CommunityItem detailData) {

    }

    private void readIntentExtras() {
        doctorItem = (CommunityItem) getIntent().getSerializableExtra("doctor_item");
        doctorId = getIntent().getStringExtra("doctor_id");
        canAsk = getIntent().getBooleanExtra("isCan", false);
        // Called before any view exists and possibly with null, so overrides must not touch views.
        onDetailLoaded(doctorItem);
    }

    protected void fetchQuestions(String id, int type, int page) {
        // The -1 values are passed through unchanged as type and page to the task.
        TaskExecutor.execute(new LoadQuestionsTask(this, id, type, page));
    }

    @Override
    public void onResult(int type, TaskHolder holder) {
        // Type 8209 is treated as the question-page response and 8208 as the doctor-detail
        // response. A missing holder, an empty body or a null parse result sends the matching
        // failure message. Other types are ignored.
        switch (type) {
            case 8209: {
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLE_QUESTIONS_FAIL);
                } else {
                    QuestionBundle data = JsonParser.parseSummaryPage(holder.name);
                    if (data == null) {
                        handler.sendEmptyMessage(HANDLE_QUESTIONS_FAIL);
                    } else {
                        Message msg = handler.obtainMessage(HANDLE_QUESTIONS_SUCCESS);
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                }
                break;
            }
            case 8208: {
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLE_DETAIL_FAIL);
                } else {
                    CommunityItem data = JsonParser.parseDoctorData(holder.name);
                    if (data == null) {
                        handler.sendEmptyMessage(HANDLE_DETAIL_FAIL);
                    } else {
                        Message msg = handler.obtainMessage(HANDLE_DETAIL_SUCCESS);
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                }
                break;
            }
        }
    }

    /**
     * Message codes that onResult sends to DetailHandler; each maps to one case in handleMessage.
     */
    public static final int HANDLE_DETAIL_FAIL = 4134;
    public static final int HANDLE_DETAIL_SUCCESS = 4135;
    public static final int HANDLE_QUESTIONS_SUCCESS = 4139;
    public static final int HANDLE_QUESTIONS_FAIL = 4138;

    /**
     * Static, and it holds the activity weakly so queued list work cannot keep a finished activity
     * alive. It reads the activity's question list directly and does not copy it.
     */
    private static class RecentAdapter extends BaseAdapter {
        private WeakReference<DoctorDetailActivity> activityRef;
        private List<RecentQuestion> items;

        public RecentAdapter(DoctorDetailActivity context, List<RecentQuestion> items) {
            this.activityRef = new WeakReference<>(context);
            this.items = items;
        }


        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when none is recycled. The holder stored as its tag saves
            // looking up the three text views again on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.recent_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.recent_item_title_tv);
                holder.infoView = (TextView) convertView.findViewById(R.id.recent_item_info_tv);
                holder.timeView = (TextView) convertView.findViewById(R.id.recent_item_time_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecentQuestion item = items.get(position);
            // A null entry leaves the recycled view showing whatever it held before.
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.infoView.setText(item.content);
                String time = DateTimeUtils.formatSmartString(activityRef.get(), item.time);
                holder.timeView.setText(time);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView infoView;
            TextView timeView;
        }
    }

    private void fetchDoctor(String doctorId) {
        TaskExecutor.execute(new LoadDoctorTask(this, doctorId));
    }


    /**
     * Returns false so touch events continue to normal handling; no view registers it in this
     * class.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The ask bar and the floating button both lead to chat. A user with no id in
            // BaseApplication is sent to login first, and with no doctor loaded yet the tap does
            // nothing.
            case R.id.doctor_detail_layout:
            case R.id.doctor_detail_button: {
                if (TextUtils.isEmpty(BaseApplication.userId)) {
                    startActivity(new Intent(DoctorDetailActivity.this, UserLoginActivity.class));
                } else if (doctorItem != null) {

                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("nick", doctorItem.nick);
                    intent.putExtra("avatarSmall", "http://api.petservice.example/pets" + doctorItem.avatarSmall);
                    intent.putExtra("userId", doctorItem.userName);
                    startActivity(intent);
                }
                break;
            }
            // Opens the map for the doctor's hospital; this requires a loaded doctor, otherwise
            // the tap is ignored.
            case R.id.base_info_addr_tv:
            case R.id.base_info_addr_layout:
                if (doctorItem != null) {
                    List<Hospital> infoList = new ArrayList<>();
                    Hospital hospital = new Hospital();
                    // The list holds the loaded item's own stats object, so the distance set below
                    // is written onto doctorItem.stats itself.
                    hospital = doctorItem.stats;
                    try {
                        // The distance is parsed from the item's title. If parsing fails, the
                        // exception is swallowed and the distance keeps its previous value.
                        hospital.distance = Double.valueOf(doctorItem.title);
                    } catch (Exception e) {

                    }
                    infoList.add(hospital);

                    // Built through the createMapIntent hook so subclasses can pick another map
                    // screen; the extras are added the same way for any target.
                    Intent intent = createMapIntent();
                    intent.putExtra("user_info", (Serializable) infoList);
                    intent.putExtra("latitude", doctorItem.stats.latitude);
                    intent.putExtra("longitude", doctorItem.stats.longitude);
                    intent.putExtra("address", "");
                    startActivity(intent);
                }
                break;

        }
    }


    protected Intent createMapIntent() {
        return new Intent(DoctorDetailActivity.this, NearHospitalMapForOneActivity.class);
    }


    /**
     * Must run after initViews, since every view used here is assigned there.
     */
    private void bindListeners() {
        recentListView.setOnItemClickListener(this);
        detailLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        findViewById(R.id.base_info_addr_layout).setOnClickListener(this);
    }

    /**
     * The position indexes detailData.questions directly. This holds because the list view has no
     * header rows added here.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("community_id", detailData.questions.get(position).id);
        intent.putExtra("no_doctor_type", 3);
        startActivity(intent);
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        try {
            if ((offset * -1) > 0) {
                int primaryColor = getResources().getColor(R.color.primary);
                // Integer division first truncates to a whole percent, and alpha is then capped at
                // 255. For example, offset -150 with a scroll range of 300 gives 50, then 0.5 ×
                // 255 = 127.5, so alpha is 127. An offset of 0 or above leaves the scrim
                // unchanged.
                float offsetAlpha = (Math.abs(Math.abs(offset) * 100 / scrollRange) / 100f) * 255;
                int alpha = (int) offsetAlpha > 255 ? 255 : (int) offsetAlpha;
                int color = Color.argb(alpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
                collapsingToolbar.setContentScrimColor(color);
            }
        } catch (Exception e) {

        }
    }

    public enum AskState {CAN_NOT_TO_ASK, CAN_TO_ASK}

    /**
     * Runs every view update for the load results. It drops the message when the activity has
     * already been collected.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<DoctorDetailActivity> ref;

        public DetailHandler(DoctorDetailActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ref.get() is called again in each case instead of being stored in a local, so the
            // activity is not pinned beyond this call.
            if (ref.get() != null) {
                switch (msg.what) {
                    case HANDLE_DETAIL_FAIL: {
                        ToastUtils.showToast(ref.get(), ref.get().getString(R.string.get_data_fail));
                        break;
                    }
                    case HANDLE_DETAIL_SUCCESS: {
                        CommunityItem data = (CommunityItem) msg.obj;
                        ref.get().fillDoctorInfo(data);
                        // The info is filled before the item is stored. From then on refreshData
                        // skips refetching the doctor and clicks can open chat and the map.
                        ref.get().doctorItem = data;
                        break;
                    }
                    case HANDLE_QUESTIONS_SUCCESS: {
                        QuestionBundle data = (QuestionBundle) msg.obj;
                        ref.get().detailData.totalCount = data.totalCount;
                        ref.get().detailData.pageCount = data.pageCount;
                        ref.get().detailData.page = data.page;
                        // Clears and refills the list in place so the adapter's shared reference
                        // stays valid. An empty page hides the recent section.
                        ref.get().detailData.questions.clear();
                        ref.get().detailData.questions.addAll(data.questions);
                        if (data.questions.size() == 0) {
                            ref.get().recentLayout.setVisibility(View.GONE);
                        } else {
                            ref.get().recentLayout.setVisibility(View.VISIBLE);
                        }
                        // Keeps the list from taking focus after the refresh.
                        ref.get().recentListView.setFocusable(false);
                        ref.get().recentAdapter.notifyDataSetChanged();
                        break;
                    }
                    case HANDLE_QUESTIONS_FAIL: {
                        ref.get().recentLayout.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so the activity is registered with CommunityApi
        // only while it is in the foreground.
        CommunityApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityApi.getInstance().addListener(this);
        refreshData();
    }

}
