/*
 * Shows one day's ranking of blog posts: a header with the first-place post and the viewer's own
 * rank, then a paged pull-to-refresh list. Every load goes through loadRanks, which runs a
 * DailyStarLoader on TaskExecutor. Results for request code 1053 arrive in onResult, which parses
 * the JSON and posts message 1000 with the page, or 1001 on failure, to DailyStarHandler. The
 * handler merges the page into stars, which the adapter shares, fills the header, or retries. date
 * and page are shared state: pull-down and onNewIntent reset page to 0 so the next result replaces
 * the list, and pull-up increments it so results append.
 */
package ideal.pet.discovery.ui.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.DailyStarAdapter;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.AppUtil;
import ideal.pet.api.RankApi;
import ideal.pet.model2.BlogItem;
import ideal.util.Logger;
import ideal.view.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, pull-to-refresh and result listener, so all wiring happens in
 * initViews and onCreate.
 */
public class DailyStarActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,ResultCallback{

    private PullToRefreshListView listView;
    private TextView emptyText = null;
    private TextView failText = null;
    private ProgressBar loadingBar;

    private View headerView;
    private RelativeLayout firstLayout;
    private CircleImageView firstAvatar;
    private ImageView firstBlogImage;
    private TextView firstNameText;
    private TextView firstPraiseText;

    private RelativeLayout ownLayout;
    private CircleImageView userAvatar;
    private ImageView userBlogImage;
    private TextView userRankText;
    private TextView userNameText;
    private TextView userPraiseText;
    private TextView userEmptyText;

    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions blogImageOptions;

    /**
     * Viewer's rank from the last response. It starts at -1 and is only overwritten when a
     * response has a rank field. -1 and -2 hide the own-rank row and show a message instead; any
     * other value shows the row.
     */
    private int rank = -1;
    private DailyStarAdapter adapter;
    private ArrayList<BlogItem> stars = new ArrayList<BlogItem>();
    /**
     * Set from stars[0] when a page is rendered. The header's avatar and image clicks open it and
     * do nothing while it is null.
     */
    private BlogItem firstStar = null;
    private BlogItem ownStar = null;
    /**
     * Taken from the intent's date extra, or today's date when that extra is missing or empty.
     */
    private String date = "";//显示日期
    /**
     * Counts automatic retries after failures; see case 1001.
     */
    private int retryCount = 0;
    /**
     * A value of 0 makes the next successful result replace stars; higher values append to it.
     */
    private int page = 0;//分页
    /**
     * False when opened from the history list. It decides the header label's visibility and
     * whether the history menu is inflated.
     */
    boolean isToday = true;
    private ImageView labelImage;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and its messages run there. It holds the activity weakly, so queued messages do not keep a
     * finished activity alive.
     */
    private DailyStarHandler handler = new DailyStarHandler(this);
    RankApi requestManager;

    private static class DailyStarHandler extends Handler {

        private final WeakReference<DailyStarActivity> activityRef;

        public DailyStarHandler(DailyStarActivity activity) {
            activityRef = new WeakReference<DailyStarActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // 1000 carries the parsed page in msg.obj.
                    case 1000:
                        // The page is added here, on the list's thread. New entries are appended
                        // to the earlier pages; the first page replaces them.
                        if (activityRef.get().page == 0) {
                            activityRef.get().stars.clear();
                        }
                        activityRef.get().stars.addAll((ArrayList<BlogItem>) msg.obj);
                        activityRef.get().listView.setVisibility(View.VISIBLE);
                        // ownLayout is shown here, then hidden again below when rank is -1 or -2
                        // or ownStar is null.
                        activityRef.get().ownLayout.setVisibility(View.VISIBLE);
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().failText.setVisibility(View.GONE);

                        if (activityRef.get().stars.isEmpty()) {
                            activityRef.get().emptyText.setVisibility(View.VISIBLE);
                            activityRef.get().listView.setVisibility(View.GONE);
                        } else {
                            activityRef.get().emptyText.setVisibility(View.GONE);
                            activityRef.get().listView.setVisibility(View.VISIBLE);
                        }
                        // -1 is also the starting value, so a first response without a rank field
                        // lands here.
                        if(activityRef.get().rank == -1){
                            activityRef.get().ownLayout.setVisibility(View.GONE);
                            activityRef.get().userEmptyText.setVisibility(View.VISIBLE);
                            activityRef.get().userEmptyText.setText(activityRef.get().getString(R.string.daily_star_own_rank_null));
                        }else if(activityRef.get().rank == -2){
                            activityRef.get().ownLayout.setVisibility(View.GONE);
                            activityRef.get().userEmptyText.setVisibility(View.VISIBLE);
                            activityRef.get().userEmptyText.setText(activityRef.get().getString(R.string.login_no_tip));
                        }else{
                            activityRef.get().userEmptyText.setVisibility(View.GONE);
                            if(activityRef.get().ownStar!=null){
                            activityRef.get().ownLayout.setVisibility(View.VISIBLE);
                            BlogItem star = activityRef.get().ownStar;
                            // The row is filled from ownStar, which onResult only replaces when
                            // ownRank is present, so an earlier value can remain.
                            ImageLoader.getInstance().displayImage("http://images.petapp.example/" + star.picPath+ "_0.jpg", activityRef.get().userBlogImage, activityRef.get().avatarOptions);
                            ImageLoader.getInstance().displayImage("http://api.petapp.example" + star.avatar, activityRef.get().userAvatar, activityRef.get().avatarOptions);
                            activityRef.get().userNameText.setText(star.nickname);
                            activityRef.get().userPraiseText.setText(activityRef.get().getString(R.string.praise_num, star.likeCount));
                            // rank is turned into a string before it goes into the rank format.
                            activityRef.get().userRankText.setText(activityRef.get().getString(R.string.rank,activityRef.get().rank+""));
                            }else{
                            activityRef.get().ownLayout.setVisibility(View.GONE);
                            }
                        }
                        // The first-place card mirrors stars[0]; when the list is empty the whole
                        // header is hidden, including the own-rank row.
                        if (activityRef.get().stars.size()>=1) {
                            activityRef.get().headerView.setVisibility(View.VISIBLE);
                            activityRef.get().firstLayout.setVisibility(View.VISIBLE);
                            BlogItem star = activityRef.get().stars.get(0);
                            activityRef.get().firstStar = star;
                            ImageLoader.getInstance().displayImage("http://images.petapp.example/" + star.picPath+ "_0.jpg", activityRef.get().firstBlogImage, activityRef.get().blogImageOptions);
                            ImageLoader.getInstance().displayImage("http://api.petapp.example" + star.avatar, activityRef.get().firstAvatar, activityRef.get().avatarOptions);
                            // The nickname goes into the daily_star_name format, and that text is
                            // passed to AppUtil.highlightFirstPlace before display.
                            activityRef.get().firstNameText.setText(AppUtil.highlightFirstPlace(activityRef.get(),activityRef.get().getString(R.string.daily_star_name, star.nickname)));
                            activityRef.get().firstPraiseText.setText(activityRef.get().getString(R.string.praise_num, star.likeCount));
                        } else {
                            activityRef.get().headerView.setVisibility(View.GONE);
                        }
                        // The adapter holds this same stars list, so notifying it is enough;
                        // onRefreshComplete then ends the pull indicator.
                        activityRef.get().adapter.notifyDataSetChanged();
                        activityRef.get().listView.onRefreshComplete();
                        break;
                    // 1001 means the result was null or could not be parsed.
                    case 1001:
                        activityRef.get().listView.setVisibility(View.GONE);
                        // 重试超过次数后显示失败提示
                        if (activityRef.get().retryCount > 4) {
                            activityRef.get().retryCount = 0;
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            activityRef.get().failText.setVisibility(View.VISIBLE);
                        } else {
                            // The retry reuses the current date and page, so a failed pull-up asks
                            // for the same page again.
                            activityRef.get().loadRanks(activityRef.get().date,activityRef.get().page);
                            activityRef.get().retryCount++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the loader on TaskExecutor and returns at once; the outcome is handled in onResult.
     */
    private void loadRanks(String date,int page) {
        TaskExecutor.execute(new DailyStarLoader(this, date,page));
    }


    /**
     * Builds the image options, the list header and the list. It runs after isToday is read in
     * onCreate, because the label's visibility is set from it here.
     */
    private void initViews() {
        // Both option sets cache on disk only and decode to RGB_565; they differ only in their
        // placeholder drawable.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        blogImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_loading)
                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);;
        headerView = LayoutInflater.from(this).inflate(R.layout.dailystar_list_header, null);
        labelImage = (ImageView) headerView.findViewById(R.id.dairy_start_label_iv);//非当日时显示的标签
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);

        // Set once here; onNewIntent sets it again for later intents.
        if (isToday) {
            labelImage.setVisibility(View.GONE);
        } else {
            labelImage.setVisibility(View.VISIBLE);
        }

        firstLayout = (RelativeLayout) headerView.findViewById(R.id.first_layout);
        firstAvatar = (CircleImageView) headerView.findViewById(R.id.first_avatar);
        firstBlogImage = (ImageView) headerView.findViewById(R.id.first_blog_iv);
        firstNameText = (TextView) headerView.findViewById(R.id.first_name_tv);
        firstPraiseText = (TextView) headerView.findViewById(R.id.first_praisenum_tv);

        ownLayout = (RelativeLayout) headerView.findViewById(R.id.dailystar_own_layout);
        userRankText =(TextView) headerView.findViewById(R.id.user_ranking);
        userAvatar = (CircleImageView) headerView.findViewById(R.id.user_avatar);
        userBlogImage = (ImageView) headerView.findViewById(R.id.user_blog_iv);
        userNameText = (TextView) headerView.findViewById(R.id.user_name);
        userPraiseText = (TextView) headerView.findViewById(R.id.user_praisenum);
        userEmptyText = (TextView) headerView.findViewById(R.id.user_dailystar_null);

        // The first-place image matches its parent's width and is four fifths of the screen width
        // tall, for example 864 px on a 1080 px wide screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtil.getScreenWidth(this) * 4 / 5);
        firstBlogImage.setLayoutParams(params);

        firstAvatar.setOnClickListener(this);
        firstBlogImage.setOnClickListener(this);

        userEmptyText.setOnClickListener(this);
        // Both header parts stay INVISIBLE, keeping their space, until the first result is
        // rendered.
        firstLayout.setVisibility(View.INVISIBLE);
        ownLayout.setOnClickListener(this);
        ownLayout.setVisibility(View.INVISIBLE);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        emptyText = (TextView) findViewById(R.id.empty_tv);
        failText = (TextView) findViewById(R.id.fail_tv);
        failText.setOnClickListener(this);
        failText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The adapter and the handler share the stars list. Only the handler and onNewIntent
        // change it.
        adapter = new DailyStarAdapter(this, stars);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEnabled(true);
        listView.setOnRefreshListener(this);
    }

    /**
     * page is advanced before loading, so its result is appended. page stays advanced even if that
     * load fails.
     */
    public void loadMore() {
        page++;
        loadRanks(date, page);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting page to 0 makes the result replace the list.
        page =0;
        loadRanks(date, page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    public void onResult(int requestCode, TaskHolder result) {

        if(requestCode==1053){
            if(result==null){
                handler.sendEmptyMessage(1001);
            }else{
                try {
                    JSONObject object = new JSONObject(result.name);

                    // rank and ownStar keep their previous values when these keys are absent.
                    if(object.has("rank")){
                        rank=object.getInt("rank");
                    }
                    if(object.has("ownRank")){
                        JSONObject daily = object.getJSONObject("ownRank");
                        ownStar = JsonParser.parseBlogObject(daily);
                    }
                    // A missing rankArray key throws JSONException and is handled as a failure.
                    ArrayList<BlogItem> newdailys = JsonParser.parseBlogList(object.getString("rankArray"));
                    if(newdailys==null){
                        handler.sendEmptyMessage(1001);
                    }else{
                        handler.sendMessage(handler.obtainMessage(1000, newdailys));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1001);
                }
            }



        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Retrying from the failure text repeats the last date and page.
            case R.id.fail_tv:
                loadingBar.setVisibility(View.VISIBLE);
                failText.setVisibility(View.GONE);
                loadRanks(date,page);
                break;
            case R.id.first_blog_iv:
            case R.id.first_avatar:
                // firstStar stays null until a non-empty page has been rendered.
                if (firstStar != null) {
                    intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
                    intent.putExtra("blog_item", firstStar);
                    intent.putExtra("listid", 0);
                    intent.putExtra("from", "blog_personal");
                    startActivity(intent);
                }

                break;
            case R.id.dailystar_own_layout:
                if (ownStar != null) {
                    intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
                    intent.putExtra("blog_item", ownStar);
                    intent.putExtra("listid", 0);
                    intent.putExtra("from", "blog_personal");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailystar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The listener added here is removed in onDestroy.
        requestManager = RankApi.createOssService(this);
        requestManager.addListener(this);
        // Read before initViews, which uses it.
        isToday = getIntent().getBooleanExtra("is_today", true);
        android.util.Log.d("Leonsun", "mIs_today" + isToday);
        initViews();
        date = getIntent().getStringExtra("date");
        // The date is read after initViews; a missing or empty extra falls back to today.
        if(TextUtils.isEmpty(date) || date ==null){
            date = DateTimeUtils.getToday();
        }
        loadRanks(date,page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isToday) {
            // Only today's ranking offers the history entry; a past date opened from the history
            // list does not.
            getMenuInflater().inflate(R.menu.menu_history, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestManager.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refresh header and headerView come before the items, so position 2 is stars[0]. Taps
        // on the headers and positions past the list are ignored.
        if (position < 2 || position - 2 >= stars.size()) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
        // 减去刷新头和列表头两个位置
        Logger.log("type==" + stars.get(position - 2).type);
        intent.putExtra("blog_item", stars.get(position - 2));
        intent.putExtra("listid", 0);
        // blog_all here, while taps on the header pass blog_personal.
        intent.putExtra("from", "blog_all");
        startActivity(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        firstLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        ownLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        stars.clear();
        page = 0;

        date = intent.getStringExtra("date");
        isToday = intent.getBooleanExtra("is_today", true);
        labelImage.setVisibility(isToday ? View.GONE : View.VISIBLE);

        if(TextUtils.isEmpty(date) || date ==null){
            date = DateTimeUtils.getToday();
        }
        loadRanks(date,page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history) {
            // Opens the history list, whose items start this activity with a date and is_today set
            // to false.
            Intent intent = new Intent(this, DailyStarHistoryActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("web_url", "http://api.petapp.example/help/dailystar_standard.html"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity lifecycle.
        com.stats.agent.Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }
}
