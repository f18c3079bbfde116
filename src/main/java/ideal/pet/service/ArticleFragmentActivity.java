/*
 * Shows a page of five recommended articles below a section layout, in an activity of its own with
 * a search menu. A change click spins an icon and moves to the next page, wrapping back to page 1
 * after the last. The request runs on a new thread, and its reply arrives at onResult with task
 * 3609. onResult reads the total page count, parses the list and passes it to a handler that
 * replaces the rows and resizes the list. The row list and the page number are static, so they are
 * shared by every instance of this activity and survive it. The activity listens to ArticleApi
 * from onCreate to onDestroy.
 */
package ideal.pet.service;

import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaNex.ArticleApi;
import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ArticleListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;
import ideal.view.ArticleLayout;
import ideal.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐文章列表
 */
public class ArticleFragmentActivity extends DialogActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback, ArticleLayout.OnLayoutListener {


    // Data
    private static ArrayList<Article> items = new ArrayList<>();

    // View
    private ArticleListAdapter adapter;
    private ImageView loadingImage;
    private MyListView listView;
    private LinearLayout loadingLayout;
    private TextView tipButton;
    private TextView backgroundIconText;
    private ScrollView scrollView;

    private ImageView changeIcon;
    private ArticleLayout articleLayout;

    ArticleApi statistics;
    /**
     * Static, so reopening the activity continues from the last page shown instead of going back
     * to 1.
     */
    private static int page = 1;
    private static int pageSize = 5;
    private ObjectAnimator rotateAnimator;
    private int lastOffset = 0;
    /**
     * Stays at 1 until a reply carries "totalPage", so earlier change clicks keep asking for page
     * 1.
     */
    private int totalPages = 1;

    /**
     * Created during construction, so it handles messages on the thread that built the activity;
     * onResult uses it to reach the views.
     */
    private ArticleFragmentActivityHandler handler = new ArticleFragmentActivityHandler(this);

    /**
     * Holds the activity weakly, so a pending reply does not keep a finished activity in memory;
     * if the activity is gone, the message is skipped.
     */
    private static class ArticleFragmentActivityHandler extends Handler {
        private final WeakReference<ArticleFragmentActivity> activityRef;

        public ArticleFragmentActivityHandler(ArticleFragmentActivity activity) {
            this.activityRef = new WeakReference<ArticleFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return;
            switch (msg.what) {
                case 1001:
                    // Dropping the repeat count lets the current turn end and then stops the icon.
                    activityRef.get().rotateAnimator.setRepeatCount(0);// 取消动画
                    activityRef.get().loadingLayout.setVisibility(View.GONE);
                    // The page is replaced, not appended. Both branches notify the adapter, so an
                    // empty reply clears the list and leaves the empty-state text hidden.
                    items.clear();
                    ArrayList<Article> mList = (ArrayList<Article>) msg.obj;
                    if (mList.size() != 0) {
                        activityRef.get().backgroundIconText.setVisibility(View.GONE);
                        items.addAll(mList);
                        activityRef.get().adapter.notifyDataSetChanged();
                        // The height depends on the row count, so it is set only after the new
                        // rows are in the list.
                        activityRef.get().adjustListHeight(activityRef.get().listView);
                    } else {
                        activityRef.get().adapter.notifyDataSetChanged();
                    }
                    break;
                case 1002:
                    activityRef.get().rotateAnimator.setRepeatCount(0);// 取消动画
                    activityRef.get().loadingLayout.setVisibility(View.GONE);
                    // A failure leaves shown rows alone, and the empty-state text appears only
                    // when there are no rows.
                    if (items.size() == 0) {
                        activityRef.get().backgroundIconText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void adjustListHeight(ListView list) {
        if (list != null) {
            // Each row gets (density + 0.5) × 100 px. For example, 5 rows at density 3.0 give 5 ×
            // 350 = 1750 px. The rows themselves are not measured.
            int totalHeight = (int) (((ArticleListAdapter) list.getAdapter()).getCount()
                    * ((getResources().getDisplayMetrics().density + 0.5f) * 100));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
            params.height = totalHeight;
            list.setLayoutParams(params);
        }
    }

    /*
     * 从网络加载数据并显示
     */
    private void fetchArticles(String key, int size, int p, boolean flag) {
        Analytics.onEvent(this, "getRecommendArticleList");
        // The spin lasts until a reply arrives, and the handler's messages end it.
        rotateAnimator.start();
        // 加载推荐的文章
        Thread thread = new Thread(new ActivityRecommendRunnable(this, key, size, p, flag));
        thread.start();
    }

    /*
     * 初始化并显示界面控件
     */
    private void initViews() {
        tipButton = (TextView) findViewById(R.id.article_ui_change_tip_btn);
        listView = (MyListView) findViewById(R.id.article_ui_show_listview);
        scrollView = (ScrollView) findViewById(R.id.article_ui_scrollview);
        loadingLayout = (LinearLayout) findViewById(R.id.article_ui_loading_layout);
        articleLayout = (ArticleLayout) findViewById(R.id.article_ui_articlelayout);
        // Keeps the section layout at 480/750 of the screen width. For example, a 720 px screen
        // gives 460 px, since 720 × 480 / 750 = 460.8 and the fraction is dropped.
        articleLayout.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth() * 480 / 750;

        backgroundIconText = (TextView) findViewById(R.id.background_icon_tv);
        loadingImage = (ImageView) findViewById(R.id.article_ui_loading_imgview);
        changeIcon = (ImageView) findViewById(R.id.article_ui_change_icon_img);
        listView.setFocusable(false);
        rotateAnimator = ObjectAnimator.ofFloat(changeIcon, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);// 时间1000ms
        // A count of 12 allows up to 13 one-second turns if no reply stops it earlier.
        rotateAnimator.setRepeatCount(12);
    }

    /*
     * 绑定事件到界面控件
     */
    private void bindListeners() {
        tipButton.setOnClickListener(this);
        changeIcon.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        articleLayout.setOnLayoutListener(this);
    }

    /*
     * 从网络加载下一页数据，到最后一页后回到第一页
     */
    private void nextPage() {
        // Pages go 1, 2, …, totalPages and then back to 1. With totalPages still 1, every click
        // requests page 1.
        if (page < totalPages) {
            page++;
        } else {
            page = 1;
        }
        fetchArticles("all", pageSize, page, true);
    }

    @Override
    public void onSectionClicked(int index) {
        Intent intent = new Intent();
        switch (index) {
            // Indices 0, 1, 3 and 4 share one list screen that is told the section through
            // "articletype". Index 2 has its own screen, and other values are ignored.
            case 0:
            case 1:
            case 3:
            case 4:
                intent.setClass(this, ArticleListActivity.class);
                intent.putExtra("articletype", index);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(this, TreatArticleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(final int taskId, final TaskHolder httpResult) {
        ArticleApi al = statistics;
        switch (taskId) {
            // Only task 3609 is handled. A parse error on the page count is logged, the previous
            // count is kept, and the list is still parsed.
            case 3609:
                if (httpResult == null) {
                    handler.sendEmptyMessage(1002);
                } else {
                    Log.w("ARZE", httpResult.name);
                    try {
                        totalPages = new JSONObject(httpResult.name).getJSONObject("total").getInt("totalPage");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // 用户的文章列表
                    final ArrayList<Article> mList = JsonParser.parseArticleList(httpResult.name);
                    // A body that parses to no list is treated like a missing reply.
                    if (mList == null) {
                        Log.w("ARZE", "run the mItems is null");
                        handler.sendEmptyMessage(1002);
                    } else {
                        final Message msg = handler.obtainMessage();
                        msg.obj = mList;
                        msg.what = 1001;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.article_ui_change_tip_btn:
            case R.id.article_ui_change_icon_img:
                // The handler may have set the count to 0, so it is restored to 12 before spinning
                // for the new request.
                rotateAnimator.setRepeatCount(12);
                rotateAnimator.start();
                nextPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found and listeners bound before the adapter exists. The adapter is attached
        // before the first fetch so its result has somewhere to go, and the listener is added
        // before it so that no reply is lost (paired with onDestroy).
        setContentView(R.layout.activity_article_fragment);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);// 显示图标
        }
        // 初始化界面控件
        initViews();
        // 绑定事件到界面控件（在数据展示之前完成）
        bindListeners();
        // 获取网络数据采集器
        statistics = ArticleApi.getInstance();
        // The listener stays registered until onDestroy, unlike the fragment variant, which ties
        // registration to each load and to resume/pause.
        statistics.addListener(this);
        adapter = new ArticleListAdapter(this, items);
        listView.setAdapter(adapter);
        // The static rows survive the activity, so reopening it with rows present shows them and
        // does not fetch again.
        if (items.size() == 0) {
            // 从网络加载数据
            fetchArticles("all", pageSize, page, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_shopping_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (null != item) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Search input and expand/collapse are handled by the two listeners given this
            // activity.
            SearchView searchView = (SearchView) item.getActionView();
            if (null != searchView) {
                searchView.setQueryHint(getString(R.string.search_hint));
                searchView.setOnQueryTextListener(
                        new ActivitySearchListener(this, searchView, item));
                MenuItemCompat.setOnActionExpandListener(item, new ActivityActionExpandListener(this));
            }
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statistics.removeListener(this);
        // Queued replies are dropped here so that none arrive after the views are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 阅读了文章
        Analytics.onEvent(this,
                "ReadArticle");
        Intent intent = new Intent(this, WebArticleActivity.class);
        // The position indexes items directly, because this list has no header row.
        intent.putExtra("mArticleItem", items.get(position));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page timing is active only between onResume and onPause.
        Analytics.onPageEnd("ArticleFragmentActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("ArticleFragmentActivity");
    }
}
