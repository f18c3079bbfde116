/*
 * Shows the daren points ranking as a paged pull-to-refresh list, under a header with the current
 * user's own rank and points. Loading runs off the main thread. loadPage hands a DarenLoader to
 * TaskExecutor, and the RankApi registered in onCreate reports back through onResult with id 1055.
 * onResult parses the JSON and posts either the page's records (message 1000) or a failure
 * (message 1001) to DarenHandler, which updates the views. The page, rank, ownRank and rankList
 * fields are shared across these steps, and rankList is also the adapter's backing list.
 */
package ideal.pet.discovery.ui.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.adapter.DarenListAdapter;
import ideal.pet.api.AppUtil;
import ideal.pet.api.JsonParser;
import ideal.pet.api.RankApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Record;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, row clicks, pull-to-refresh and RankApi results. onCreate
 * must create dataManager before the first loadPage, because DarenLoader reads it when it runs.
 */
public class DarenActivity extends DialogActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    /**
     * 下拉刷新控件
     */
    private PullToRefreshListView refreshListView;
    /**
     * 加载提示控件
     */
    private ProgressBar loadingBar;
    /**
     * Inflated in initViews and added as a list header, so it scrolls with the rows and shifts
     * every row position that onItemClick receives.
     */
    private View headerView;
    /**
     * 我的头布局控件
     */
    private RelativeLayout headerLayout;
    /**
     * 我的排名
     */
    private TextView rankTv;
    /**
     * 我的积分
     */
    private TextView pointTv;
    /**
     * 头像配置
     */
    private DisplayImageOptions imageOptions;
    /**
     * Backed by rankList itself, so every change to that list has to be followed by
     * notifyDataSetChanged, as DarenHandler does.
     */
    private DarenListAdapter adapter;
    /**
     * 无数据提示控件
     */
    private TextView emptyTv = null;
    /**
     * Shown only after the automatic retries run out; clicking it reloads the current page.
     */
    private TextView failTv = null;
    /**
     * 我的排名
     */
    private int rank = -1;
    /**
     * 全部达人积分榜列表
     */
    private ArrayList<Record> rankList = new ArrayList<>();
    /**
     * 我的积分数据
     */
    private Record ownRank = null;

    /**
     * Created in onCreate and read by DarenLoader on the executor thread; this activity stays
     * registered as its listener until onDestroy.
     */
    RankApi dataManager;


    /**
     * Counts automatic reloads after failures. Starting at 0, failures seen at counts 0 to 4 each
     * reload and increment it. The next failure, at 5, shows failTv and resets it to 0, so one
     * load gets five retries.
     */
    private int retryCount = 0;
    /**
     * Zero-based page index sent to the server. A value of 0 tells DarenHandler to replace
     * rankList rather than append to it.
     */
    private int page = 0;

    /**
     * Built while the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage runs there.
     */
    private DarenHandler handler = new DarenHandler(this);

    /**
     * Returns at once, and the result arrives later through onResult. The loader keeps the page
     * number passed in here, not a live reference to the field.
     */
    private void loadPage(int page) {
        TaskExecutor.execute(new DarenLoader(this, page));
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a closed
     * activity from being collected. handleMessage does nothing once the reference is cleared.
     */
    private static class DarenHandler extends Handler {

        final private WeakReference<DarenActivity> activityRef;

        public DarenHandler(DarenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1000:
                        // The page is added here, on the list's thread. Records are appended to
                        // the earlier pages; the first page replaces them.
                        if (activityRef.get().page == 0) {
                            activityRef.get().rankList.clear();
                        }
                        // msg.obj is the non-null list that onResult attached to message 1000.
                        activityRef.get().rankList.addAll((ArrayList<Record>) msg.obj);
                        // 设置数据
                        activityRef.get().refreshListView.setVisibility(View.VISIBLE);
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().failTv.setVisibility(View.GONE);
                        // Checks the whole accumulated list, so an empty later page that follows
                        // non-empty ones keeps the list shown.
                        if (activityRef.get().rankList.isEmpty()) {
                            activityRef.get().emptyTv.setVisibility(View.VISIBLE);
                            activityRef.get().refreshListView.setVisibility(View.GONE);
                        } else {
                            activityRef.get().emptyTv.setVisibility(View.GONE);
                            activityRef.get().refreshListView.setVisibility(View.VISIBLE);
                        }
                        // ownRank keeps the value from the latest response that carried it. With
                        // it, the header shows its extra field as points and shows rank through
                        // R.string.rank at size 25. Without it, the header shows zero points and
                        // the daren_null_tip text at size 18.
                        if (activityRef.get().ownRank != null) {
                            activityRef.get().pointTv.setText(AppUtil.highlightScoreUnit(
                                    activityRef.get().getString(R.string.daren_point,
                                            activityRef.get().ownRank.extra)));
                            activityRef.get().rankTv.setText(activityRef.get().getString(
                                    R.string.rank, activityRef.get().rank));
                            activityRef.get().rankTv.setTextSize(25);
                        } else {
                            activityRef.get().pointTv.setText(AppUtil.highlightScoreUnit(
                                    activityRef.get().getString(R.string.daren_point, "0")));
                            activityRef.get().rankTv.setText(activityRef.get().getString(R.string.daren_null_tip));
                            activityRef.get().rankTv.setTextSize(18);
                        }
                        activityRef.get().adapter.notifyDataSetChanged();
                        // Both pull-down and pull-up loads end up here, so this ends either pull
                        // indicator.
                        activityRef.get().refreshListView.onRefreshComplete();
                        break;
                    case 1001:
                        // The list is hidden on every failure, and loadingBar is left as it was
                        // while retrying.
                        activityRef.get().refreshListView.setVisibility(View.GONE);
                        if (activityRef.get().retryCount > 4) {
                            activityRef.get().retryCount = 0;
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            activityRef.get().failTv.setVisibility(View.VISIBLE);
                        } else {
                            // Retries the page that failed. After loadMore, that is the
                            // already-incremented page.
                            activityRef.get().loadPage(activityRef.get().page);
                            activityRef.get().retryCount++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Must run before the first result is handled, since DarenHandler writes to the views found
     * here. Avatars use default_avatar while loading, on an empty URI and on failure; they are
     * cached on disk but not in memory, and decoded as RGB_565.
     */
    private void initViews() {

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

        headerView = LayoutInflater.from(this).inflate(R.layout.daren_list_header, null);
        ((ListView) refreshListView.getRefreshableView()).addHeaderView(headerView);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.daren_header_rl);
        rankTv = (TextView) headerView.findViewById(R.id.daren_rank);
        pointTv = (TextView) headerView.findViewById(R.id.daren_point);
        headerLayout.setOnClickListener(this);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        failTv = (TextView) findViewById(R.id.fail_tv);
        failTv.setOnClickListener(this);
        failTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        adapter = new DarenListAdapter(this, rankList);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setEnabled(true);
        refreshListView.setOnRefreshListener(this);
    }
    /**
     * Moves page forward before the request. A failed load therefore leaves page advanced, and
     * both the retries and the fail text click ask for that later page.
     */
    public void loadMore() {
        page++;
        loadPage(page);
    }

    /**
     * Acts only on result id 1055. A null holder or malformed JSON becomes message 1001. rank and
     * ownRank are set only when the response has those keys, so otherwise the earlier values stay.
     * rankArray is required: its absence throws JSONException, which also ends in 1001.
     */
    @Override
    public void onResult(int i, TaskHolder taskHolder) {
        switch (i){
            case 1055:
                if(taskHolder==null){
                    handler.sendEmptyMessage(1001);
                }else {
                    try {
                        JSONObject info = new JSONObject(taskHolder.name);
                        if (info.has("rank")) {
                            rank = info.getInt("rank");
                        }
                        if (info.has("ownRank")) {
                            ownRank = JsonParser.parseRankInfo(info.getJSONObject("ownRank"));
                        }
                        ArrayList<Record> records = JsonParser.parseRankList(info.getString("rankArray"));
                        // A null list from the parser counts as a failure, while any non-null
                        // list, even an empty one, goes through as message 1000.
                        if (records == null) {// 返回数据为空
                            handler.sendEmptyMessage(1001);
                        } else {
                            handler.sendMessage(handler.obtainMessage(1000, records));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1001);
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> ePullToRefreshBase) {
        // Pull-down always restarts from page 0, which makes DarenHandler clear rankList when the
        // result lands.
        page = 0;
        loadPage(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> ePullToRefreshBase) {
        loadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fail_tv:
                // This is the manual retry: it shows the spinner again and reloads the current
                // page. retryCount was already reset to 0 when the fail text appeared.
                loadingBar.setVisibility(View.VISIBLE);
                failTv.setVisibility(View.GONE);
                loadPage(page);
                break;
            case R.id.daren_header_rl:
                // Nothing opens until a response has supplied ownRank. The Record fields map to
                // BlogItem as in onItemClick: imageUrl to userId, title to nickname, subtitle to
                // avatar.
                if (ownRank != null) {
                    BlogItem blog = new BlogItem();
                    blog.userId = ownRank.imageUrl;
                    blog.nickname = ownRank.title;
                    blog.avatar = ownRank.subtitle;
                    Intent intent = new Intent(this, BlogPersonalActivity.class);
                    intent.putExtra("blog_item", blog);
                    intent.putExtra("type", String.valueOf(3));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daren);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The listener is added before the first loadPage so that the first result reaches
        // onResult.
        dataManager=RankApi.createOssService(this);
        dataManager.addListener(this);
        initViews();
        loadPage(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RankApi from calling back into this finished activity.
        dataManager.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The code treats positions 0 and 1 as header rows, so position 5 maps to rankList index
        // 3.
        if (position < 2) {
            return;
        }
        Record rank = rankList.get(position - 2);
        BlogItem blog = new BlogItem();
        blog.userId = rank.imageUrl;
        blog.nickname = rank.title;
        blog.avatar = rank.subtitle;
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blog);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Opens a help page in WebViewActivity for R.id.menu_help; every item is still passed on
        // to the superclass.
        if (menuItem.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra(
                    "web_url", "http://api.sample.example/pethouse/help/daren_standard.html"));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below, so the analytics agent sees when this screen is
        // visible.
        com.stats.agent.Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }
}
