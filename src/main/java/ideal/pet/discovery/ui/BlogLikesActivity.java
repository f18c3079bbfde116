/*
 * Lists the users who liked one blog post, identified by the "blogid" intent extra, in a
 * pull-to-refresh list that loads pages of likes in the background. Loads start through loadPage.
 * Results for request 1760 arrive at onResult, which parses the response envelope and posts the
 * content to LikesHandler. The handler then updates the list, the empty and failure views and the
 * paging flags on the main thread. Pulling down restarts from page 1 and replaces the list, and
 * pulling up fetches the next page until a short page marks the end. A result that arrives while
 * paused is dropped, and the same page is requested again on resume.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.LikesListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.LikesItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogLikesActivity extends DialogActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished screen alive;
     * onDestroy also clears its queue. Message 1000 carries page JSON, 1001 signals a failure to
     * retry, and 1002 reports that no more pages exist.
     */
    private static class LikesHandler extends Handler {
        private final WeakReference<BlogLikesActivity> activity;

        public LikesHandler(BlogLikesActivity activity) {
            this.activity = new WeakReference<BlogLikesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1000: {
                    String jsonResult = (String) msg.obj;
                    // A null payload is treated as a failure and sent down the retry path.
                    if (jsonResult == null) {
                        sendEmptyMessage(1001);
                        break;
                    }
                    // An empty string, which onResult sends for a successful reply with no
                    // content, yields an empty page without any parsing.
                    ArrayList<LikesItem> newItems = TextUtils.isEmpty(jsonResult)
                            ? new ArrayList<LikesItem>()
                            : JsonParser.parseBlogNoticeList(jsonResult);

                    // A pull-down refresh replaces the list, so the old rows are dropped only when
                    // the new first page arrives, not when the pull starts.
                    if (activity.get().refreshing) {
                        activity.get().items.clear();
                    }

                    // Pages hold up to 15 likes. A shorter page, including an empty one, marks the
                    // end, so later pull-ups only show the last-page toast.
                    if (newItems.size() < 15) {
                        activity.get().lastPageReached = true;
                    }
                    activity.get().items.addAll(newItems);
                    activity.get().loaded = true;

                    activity.get().loadingBar.setVisibility(View.GONE);
                    activity.get().listView.setVisibility(View.VISIBLE);

                    if (activity.get().items.isEmpty()) {
                        activity.get().emptyView.setVisibility(View.VISIBLE);
                    } else {
                        activity.get().emptyView.setVisibility(View.GONE);
                    }
                    activity.get().likesAdapter.notifyDataSetChanged();
                    if (activity.get().refreshing) {
                        activity.get().refreshing = false;
                    }
                    // Stops the pull-to-refresh spinner for both pull directions. retryCount is
                    // reset so the next failure gets a full set of retries.
                    activity.get().listView.onRefreshComplete();
                    activity.get().retryCount = 0;
                    break;
                }
                case 1001:
                    // Each failure re-requests the same page and counts up. Starting from 0,
                    // failures at counts 0 to 4 retry, so after five retries the sixth failure
                    // shows the tappable fail view and resets the counter.
                    if (activity.get().retryCount > 4) {
                        activity.get().retryCount = 0;
                        activity.get().loadingBar.setVisibility(View.GONE);
                        activity.get().listView.setVisibility(View.GONE);
                        activity.get().failView.setVisibility(View.VISIBLE);
                        activity.get().loaded = false;
                    } else {
                        activity.get().loadPage(activity.get().blogId,
                                activity.get().page);
                        activity.get().retryCount++;
                    }
                    break;
                // Sent by loadNextPage when the end was already reached. The list's refreshing
                // state still has to be ended because the pull-up gesture put it there.
                case 1002:
                    ToastUtils.showToast(activity.get(), activity.get()
                            .getString(R.string.last_page));
                    activity.get().listView.onRefreshComplete();
                    break;
            }
        }
    }

    /**
     * Source of results. This activity registers as its listener in onCreate and unregisters in
     * onDestroy.
     */
    PetHouseApi dataManager;

    private LikesListAdapter likesAdapter;
    private ProgressBar loadingBar = null;

    private PullToRefreshListView listView = null;
    private TextView emptyView = null;
    private TextView failView = null;

    public ArrayList<LikesItem> items = new ArrayList<LikesItem>();
    private String blogId = "";
    private int retryCount = 0;
    private int page = 1;// 当前加载到的页数
    private boolean lastPageReached = false;// 是否已经加载到最后一页
    private boolean refreshing = false;// 下拉刷新
    /**
     * True after at least one page has loaded. onCreate starts the first load only when the list
     * is empty and nothing has loaded yet.
     */
    private boolean loaded = false;
    private boolean paused = false;
    /**
     * Set when a result arrives while paused, so that onResume requests the same page again.
     */
    private boolean resultDropped = false;

    private LikesHandler handler = new LikesHandler(this);

    private void loadPage(String blogId, int page) {
        BlogLikesLoadTask task = new BlogLikesLoadTask(this, blogId, page);
        TaskExecutor.execute(task);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Retries the current page by hand after the automatic retries gave up, swapping the
            // fail view for the loading bar.
            case R.id.fail_tv:
                loadPage(blogId, page);
                loadingBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_likes);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initViews();
        // 取得传入的blogId
        readBlogId();

        dataManager = PetHouseApi.createOssService(this);
        // Registered before the first load below, so that load's result can reach onResult.
        dataManager.addListener(this);

        failView.setOnClickListener(this);
        this.listView.setOnItemClickListener(BlogLikesActivity.this);
        this.listView.setEnabled(true);
        // Underlines the fail view's text so it reads as a link to tap.
        failView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 实例化adapter
        likesAdapter = new LikesListAdapter(this, items);

        listView.setAdapter(likesAdapter);
        listView.setOnRefreshListener(this);

        // 加载数据
        if (items.size() == 0 && !loaded) {
            loadingBar.setVisibility(View.VISIBLE);
            loadPage(blogId, page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataManager.removeListener(this);
        // Drops pending handler messages so none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position,
                            long id) {
        // Subtracts one from the list position, so position 1 maps to items.get(0); the position
        // counts a header row ahead of the items.
        LikesItem likesItem = items.get(position - 1);
        // Copies only the liker's id, nickname and avatar into a fresh BlogItem and opens their
        // personal blog page with type "3".
        BlogItem blogItem = new BlogItem();
        blogItem.userId = likesItem.userId;
        blogItem.nickname = likesItem.nickname;
        blogItem.avatar = likesItem.avatarPath;
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogItem);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        Analytics.onPause(this);
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
        // Resets paging to the first page. The list itself is cleared by the handler when that
        // page arrives.
        lastPageReached = false;
        refreshing = true;
        page = 1;
        loadPage(blogId, page);
    }

    // 上拉加载下一页
    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        if (!lastPageReached) {
            // The page number advances before the request, so a failed next-page load is retried
            // by the handler at the same advanced page.
            page++;
            loadPage(blogId, page);
        } else {
            handler.sendEmptyMessage(1002);
        }
    }

    @Override
    public void onResult(int requestId, TaskHolder taskHolder) {
        switch (requestId) {
            case 1760:
                // While paused, the result is discarded and only flagged, so no views are touched
                // in the background; onResume reloads the page.
                if (paused) {
                    resultDropped = true;
                    break;
                }
                if (taskHolder == null) {
                    handler.sendEmptyMessage(1001);
                    break;
                }
                try {
                    // The reply text in taskHolder.name is a JSON envelope with "errorcode" and
                    // "content" fields. A missing field or malformed JSON goes through the
                    // JSONException branch as a failure.
                    JSONObject jsonObject = new JSONObject(taskHolder.name);
                    String errorcodeStr = jsonObject.getString("errorcode");
                    // errorcode is compared as text, so "0" means success. A success with empty
                    // content is handed on as an empty page.
                    if (errorcodeStr.equalsIgnoreCase("0")) {
                        String content = jsonObject.getString("content");
                        if (!TextUtils.isEmpty(content)) {
                            Message msg = handler.obtainMessage(1000);
                            msg.obj = content;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendMessage(handler.obtainMessage(1000, ""));
                        }
                    } else {
                        handler.sendEmptyMessage(1001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1001);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (resultDropped) {
            resultDropped = false;
            loadPage(blogId, page);
        }
        Analytics.onResume(this);
    }

    private void initViews() {
        this.loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        this.emptyView = (TextView) findViewById(R.id.user_empty);
        this.emptyView.setVisibility(View.GONE);

        this.failView = (TextView) findViewById(R.id.fail_tv);
        this.failView.setVisibility(View.GONE);
        this.listView = (PullToRefreshListView) findViewById(R.id.user_list);
    }

    // 从上级页面取得传入的blogId
    private void readBlogId() {
        Intent intent = getIntent();
        // blogId becomes null if the extra is absent, replacing the empty-string default.
        blogId = intent.getStringExtra("blogid");
    }
}
