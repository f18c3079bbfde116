/*
 * Shows the user's bean log as a pull-to-refresh list that pages through the server ten items at a
 * time. The first page and the total page count arrive in the launching intent. Later pages are
 * fetched by a BeanLogTask on TaskExecutor, and the result comes back through onResult. onResult
 * only wraps that result in a message; BeanLogHandler then parses it and updates the shared list,
 * the adapter and the page counters. currentPage is advanced before a request and then set again
 * by the handler, so the refresh callbacks and the handler both depend on it.
 */
package ideal.pet.personal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;
import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.personal.ui.signin.BeanLogItem;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 积豆记录
 */
public class BeanLogActivity extends DialogActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    /**
     * Replaced in onCreate by the list from the intent, and that list is the one the adapter gets.
     * The handler must therefore change this list in place and never assign a new one.
     */
    private ArrayList<BeanLogItem> beanLogs;
    private BeanLogAdapter adapter;
    private PullToRefreshListView listView;
    private BeanLogHandler handler;
    /**
     * One-based page last requested or confirmed. A pull-up raises it before the request, a
     * pull-down resets it to 1, and the handler overwrites it from the response's page info.
     */
    private int currentPage = 1;
    private final int pageSize = 10;
    /**
     * Upper bound for pull-up paging. It starts from the intent's TotalPage extra and is updated
     * from each parsed response.
     */
    private int totalPages = 1;

    public BeanLogActivity() {
        beanLogs = new ArrayList<BeanLogItem>();
        handler = new BeanLogHandler(this);
    }

    /**
     * Static, and holds only a weak reference, so queued messages do not keep a finished activity
     * alive. handleMessage returns before the switch when the activity is gone.
     */
    private static class BeanLogHandler extends Handler {
        private final WeakReference<BeanLogActivity> activity;

        public BeanLogHandler(BeanLogActivity activity) {
            this.activity = new WeakReference<BeanLogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // For code 1000 the message carries the response JSON string. Page 1 replaces
                    // the list and later pages append: with currentPage 2, the ten new rows follow
                    // the existing ten.
                    String json = (String) msg.obj;
                    ArrayList<BeanLogItem> items = ResponseParser
                            .parsePointLogList(json);
                    if (items != null) {
                        if (activity.get().currentPage == 1) {
                            activity.get().beanLogs.clear();
                        }
                        activity.get().beanLogs.addAll(items);
                        if (activity.get().adapter != null) {
                            activity.get().adapter.notifyDataSetChanged();
                        }
                        if (activity.get().listView != null) {
                            activity.get().listView.onRefreshComplete();
                        }
                        // Index 1 is read as the total and index 2 as the current page. When this
                        // is null, the counters keep the values the request set.
                        int[] pages = ResponseParser.parsePageInfo(json);
                        if (pages != null) {
                            activity.get().totalPages = pages[1];
                            activity.get().currentPage = pages[2];
                        }
                    }
                    break;
                // Failure (1001) and "no more pages" (1002) show a toast and stop the refresh
                // indicator. The list stays as it is. A failed pull-up steps currentPage back.
                case 1001:
                    if (activity.get().currentPage > 1) {
                        activity.get().currentPage--;
                    }
                    Toast.makeText(activity.get(),
                            activity.get().getString(R.string.get_data_fail),
                            Toast.LENGTH_SHORT).show();
                    if (activity.get().listView != null) {
                        activity.get().listView.onRefreshComplete();
                    }
                    break;
                case 1002:
                    Toast.makeText(activity.get(),
                            activity.get().getString(R.string.last_page),
                            Toast.LENGTH_SHORT).show();
                    if (activity.get().listView != null) {
                        activity.get().listView.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the request task with this activity as its result target. The result arrives later
     * through onResult, not as a return value.
     */
    private void loadPage(String user, int page, int pageSize) {
        BeanLogTask task = new BeanLogTask(this, user, page, pageSize);
        TaskExecutor.execute(task);
    }

    /**
     * Only request code 3114 is handled. A null holder means failure; otherwise holder.name holds
     * the JSON the handler parses. The handler belongs to the thread that built the activity, so
     * the parsing and view changes run there and not on the caller's thread.
     */
    @Override
    public void onResult(int requestCode, TaskHolder holder) {
        switch (requestCode) {
            case 3114:
                if (holder == null) {
                    handler.sendEmptyMessage(1001);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1000;
                    msg.obj = holder.name;
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down always restarts at page 1, which also makes the handler clear the list before
     * adding the new rows.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 1;
        loadPage(BaseApplication.userId, currentPage, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: with totalPages 3, pull-ups load pages 2 and 3, and the next pull-up sends 1002
        // and requests nothing.
        if (currentPage < totalPages) {
            currentPage++;
            loadPage(BaseApplication.userId, currentPage, pageSize);
        } else {
            handler.sendEmptyMessage(1002);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bean_log);
        // 替换toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // set back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Registered here and removed in onDestroy, so the session manager holds this activity
        // only while it exists.
        SessionManager.getInstance(this).addListener(this);
        totalPages = getIntent().getIntExtra("TotalPage", 1);
        beanLogs = (ArrayList<BeanLogItem>) getIntent().getSerializableExtra(
                "BeanLog");
        listView = (PullToRefreshListView) findViewById(R.id.bean_log_listview);
        listView.setOnRefreshListener(this);
        // The adapter gets the intent's list, the same object the handler later clears and
        // extends.
        adapter = new BeanLogAdapter(this, beanLogs, 2);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance(this).removeListener(this);
        // Drops any pending result messages so none reach the handler's view code after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
