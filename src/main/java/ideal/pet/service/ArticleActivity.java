/*
 * Runs a keyword search for articles and shows the results in a pull-to-refresh list, ten per
 * page. A search from the keyboard or the button resets to page 1 and clears the list, and a
 * pull-up asks for the next page. The request runs on TaskExecutor, the answer arrives through
 * onResult, and it is then posted to a handler that updates the shared article list and views on
 * the handler's thread. The activity must be registered as a listener on the shared ArticleApi
 * before the first request, and it is unregistered in onDestroy.
 */
package ideal.pet.service;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.ArticleApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ArticleListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 文章搜索界面
 */
public class ArticleActivity extends DialogActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
                   PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    private PullToRefreshListView listView;
    private ProgressBar loadingBar;
    private AppCompatTextView emptyView;
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place and never
     * replaced; otherwise the adapter would keep showing a stale list.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ArticleListAdapter adapter;
    /**
     * 1-based page of the current search. Pull-up raises it before requesting, and a failed load
     * lowers it again, so a failed page 2 sets it back to 1 and the next pull retries page 2.
     */
    private int page = 1;
    /**
     * Query sent with every request. It is first taken from the launching intent's "keyword" extra
     * and is replaced when the user submits from the keyboard.
     */
    String keyword = "";
    EditText searchEdit;
    /**
     * Created with the activity, so its messages are handled on the thread that built the
     * activity; onResult relies on this to move list and view updates off the callback's thread.
     */
    private ArticleActivityHandler handler = new ArticleActivityHandler(this);

    /**
     * Shared ArticleApi instance that delivers results to onResult while this activity is
     * registered on it.
     */
    ArticleApi statistics;

    /*
     * 绑定事件监听器到界面控件
     */
    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    /*
     * 初始化并显示界面控件
     */
    private void initViews(String key) {
        // Fills the search box with the starting key. The list gets the adapter here, so onCreate
        // must create the adapter before calling this method.
        searchEdit = (EditText) findViewById(R.id.searchSMSResult);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setText(key);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        listView = (PullToRefreshListView) findViewById(R.id.search_article_show_listview);
        // Only pull-up does any work; the pull-down callback is empty.
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        emptyView = (AppCompatTextView) findViewById(R.id.article_empty);
        findViewById(R.id.search_btn).setOnClickListener(this);
    }

    /*
     * 从网络加载文章数据，若列表为空(第一次加载数据时)则显示loading条
     */
    private void loadArticles(String key, int page, int pageNum) {
        // The loading bar appears only when nothing is shown yet, so later pages load behind the
        // existing rows without hiding them.
        if (articles.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The request runs off the UI thread, and its answer comes back through onResult with task
        // id 3606.
        TaskExecutor.execute(new ArticleActivityRunnable(this, key, page,
                pageNum));
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a destroyed activity alive;
     * once the activity is collected, messages are dropped.
     */
    private static class ArticleActivityHandler extends Handler {
        private final WeakReference<ArticleActivity> activityRef;

        public ArticleActivityHandler(ArticleActivity activity) {
            this.activityRef = new WeakReference<ArticleActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return;
            switch (msg.what) {
                case 1001:
                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    ArrayList<Article> mItems = (ArrayList<Article>) msg.obj;
                    // Page 1 replaces the list and later pages append. For example, ten rows from
                    // page 1 plus ten from page 2 give twenty rows.
                    if (activityRef.get().page == 1) {
                        activityRef.get().articles.clear();
                    }
                    activityRef.get().articles.addAll(mItems);
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().adapter.notifyDataSetChanged();
                    if (activityRef.get().articles.size() == 0) {
                        activityRef.get().emptyView.setVisibility(View.VISIBLE);
                    }
                    // An empty reply for a page after the first is taken as the end of the results
                    // and is reported with a toast, leaving the current rows in place.
                    if (mItems.size() == 0 && activityRef.get().page != 1) {
                        Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.pagelasterr),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1003:
                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    // Undoes the raise done in onPullUpToRefresh, so the failed page is asked for
                    // again on the next pull. Page 1 is never lowered.
                    if (activityRef.get().page > 1) {
                        activityRef.get().page--;
                    }
                    if (activityRef.get().listView != null){
                        activityRef.get().listView.onRefreshComplete();
                    }
                    Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.get_bonus_error),
                            Toast.LENGTH_SHORT).show();
                    // With no rows, the error text replaces the empty view's message. With rows
                    // already shown, they stay and a second toast follows the error toast.
                    if (activityRef.get().articles.size() == 0) {
                        activityRef.get().emptyView.setText(R.string.get_bonus_error);
                        activityRef.get().emptyView.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.pagelasterr),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResult(final int taskId, final TaskHolder httpResult) {
        Log.w("ARZE", "run httpResult is null");
        ArticleApi al = statistics;
        // Only task 3606 is handled; results for other task ids are ignored.
        switch (taskId) {
            case 3606:
                // A missing result and an unparsable body both become message 1003. A parsed list,
                // which may be empty, travels as the object of message 1001.
                if (httpResult == null) {
                    handler.sendEmptyMessage(1003);
                } else {
                    ArrayList<Article> mList = JsonParser.parseArticleList(httpResult.name);
                    if (mList == null) {
                        handler.sendEmptyMessage(1003);
                    } else {
                        final Message msg = handler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = mList;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        if (!TextUtils.isEmpty(keyword)) {
            loadArticles(keyword, page, 10);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed (returns true), and the keyboard is hidden first.
        // Other actions return false, so the default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
            if (imm.isActive()) {
                // 如果开启则关闭软键盘
                imm.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
            }
            // The box is read at submit time, and this value becomes the keyword for later
            // pull-ups.
            keyword = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                // A new search starts again from page 1 with an empty list, so loadArticles shows
                // the loading bar and the handler replaces the rows.
                page = 1;
                articles.clear();
                loadArticles(keyword, page, 10);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The button searches with the stored keyword field rather than reading the box
                // itself.
                if (keyword.length() != 0) {
                    page = 1;
                    articles.clear();
                    loadArticles(keyword, page, 10);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_article);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // 获取网络数据采集器
        statistics = ArticleApi.getInstance();
        // Listening from before the first request, so that no reply is lost; paired with onDestroy.
        statistics.addListener(this);
        // The adapter wraps the articles list, which is still empty here. It has to exist before
        // initViews attaches it to the list.
        adapter = new ArticleListAdapter(this, articles);
        keyword = getIntent().getStringExtra("keyword");
        // 初始化界面控件
        initViews(keyword);
        // 绑定事件到界面控件
        bindListeners();
        // 从网络加载数据(控件绑定事件后加载数据)
        if (articles.size() == 0) {
            // articles is a fresh instance field, so it is empty here and the first page for the
            // intent's keyword is always requested.
            loadArticles(keyword, page, 10);
        }
        ObjectAnimator objectAnimator=new ObjectAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statistics.removeListener(this);
        // Drops queued 1001/1003 messages, so no reply reaches the views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 阅读了文章
        Analytics.onEvent(this,
                "ReadArticle");
        Intent intent = new Intent(ArticleActivity.this, WebArticleActivity.class);
        // Subtracts one because the pull-to-refresh list puts its header row ahead of the data
        // rows.
        intent.putExtra("mArticleItem", articles.get(position - 1));
        startActivity(intent);
    }
}
