/*
 * Shows two pull-to-refresh lists of users: fans on tab 0 and followed users on tab 1. Each list
 * is paged twenty at a time and has its own page number, refresh flag and end flag. Requests run
 * on TaskExecutor. onResult checks the JSON envelope and forwards the content string to
 * FriendsHandler, which parses the users, merges them into fans or concerns and sets visibility
 * for the tab in view. The handler retries failed loads up to five times in a row before showing a
 * tappable failure view. currentTab decides which list pull-down, load-more, failure retry and
 * item clicks act on.
 */
package ideal.pet.personal.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.UserListAdapter;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.UserInfo;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.api.UserApi2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 关注 粉丝页面实现
 */
public class FriendsActivity extends DialogActivity implements
        TabLayout.OnTabSelectedListener, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    private TabLayout tabLayout;
    private UserListAdapter fanAdapter;
    private UserListAdapter concernAdapter;
    private ProgressBar loadingBar = null;
    private PullToRefreshListView fanList = null;
    private PullToRefreshListView concernList = null;
    private TextView emptyView = null;
    private TextView failView = null;
    /**
     * These two lists are shared with the adapters and are edited in place by the handler.
     * onDestroy clears them and sets them to null.
     */
    public ArrayList<UserInfo> fans = new ArrayList<UserInfo>();
    public ArrayList<UserInfo> concerns = new ArrayList<UserInfo>();
    /**
     * Count of consecutive failures, shared by both tabs. Any successful page resets it to 0.
     */
    private int retryCount = 0;
    private int fanPage = 1;
    private int concernPage = 1;
    /**
     * Set by pull-down so the handler clears the list only when the fresh page arrives, which
     * keeps the old rows visible until then.
     */
    private boolean concernRefresh = false;
    private boolean fanRefresh = false;

    /**
     * Set when a page returns fewer than 20 users. After that, load-more shows the end toast
     * instead of sending a request.
     */
    private boolean fanEnd = false;
    private boolean concernEnd = false;

    // 当前加载的页面
    private int currentTab = 0;
    /**
     * Created together with the activity, so it binds to the constructing thread and runs every
     * list and view update there.
     */
    private FriendsHandler handler = new FriendsHandler(this);
    UserApi2 manager;

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive. Codes: 1000
     * and 1001 are followed-user data and failure, 1002 and 1003 are fan data and failure, and
     * 1004 means the end of a list.
     */
    private static class FriendsHandler extends Handler {
        private final WeakReference<FriendsActivity> activity;

        public FriendsHandler(FriendsActivity activity) {
            this.activity = new WeakReference<FriendsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    ArrayList<UserInfo> concerns = JsonParser
                            .parseUserList((String) msg.obj);
                    // The refresh flag is cleared here, so only the first page after a pull-down
                    // replaces the list.
                    if (activity.get().concernRefresh) {
                        activity.get().concernRefresh = false;
                        activity.get().concerns.clear();
                    }
                    if (concerns != null) {
                        // A short page marks the end. For example, 13 users against a page size of
                        // 20 sets concernEnd, so the next pull-up only shows a toast.
                        if (concerns.size() < 20) {
                            activity.get().concernEnd = true;
                        }
                        activity.get().concerns.addAll(concerns);
                    }
                    // Visibility changes only while the followed tab is showing. The adapter and
                    // the refresh indicator are updated in either case.
                    if (activity.get().currentTab == 1) {
                        activity.get().loadingBar.setVisibility(View.GONE);
                        activity.get().concernList.setVisibility(View.VISIBLE);
                        if (activity.get().concerns.isEmpty()) {
                            activity.get().emptyView.setVisibility(View.VISIBLE);
                        } else {
                            activity.get().emptyView.setVisibility(View.GONE);
                        }
                    }
                    activity.get().concernAdapter.notifyDataSetChanged();
                    activity.get().concernList.onRefreshComplete();
                    activity.get().retryCount = 0;
                    break;
                case 1001:
                    // Retry trace: a failure with the count at 0 through 4 re-requests the same
                    // concernPage and raises the count. The sixth failure in a row, with the count
                    // at 5, shows the failure view and resets the count.
                    if (activity.get().retryCount > 4) {
                        activity.get().retryCount = 0;
                        activity.get().loadingBar.setVisibility(View.GONE);
                        activity.get().concernList.setVisibility(View.GONE);
                        activity.get().failView.setVisibility(View.VISIBLE);
                    } else {
                        // This case always reloads the followed list, whatever tab is current.
                        activity.get().loadTabPage(1);
                        activity.get().retryCount++;
                    }
                    break;
                case 1002:
                    ArrayList<UserInfo> fans = JsonParser
                            .parseUserList((String) msg.obj);
                    // Same merge rule as the followed list, applied to fans and to tab 0.
                    if (activity.get().fanRefresh) {
                        activity.get().fanRefresh = false;
                        activity.get().fans.clear();
                    }
                    if (fans != null) {
                        if (fans.size() < 20) {
                            activity.get().fanEnd = true;
                        }
                        activity.get().fans.addAll(fans);
                    }
                    if (activity.get().currentTab == 0) {
                        activity.get().loadingBar.setVisibility(View.GONE);
                        activity.get().fanList.setVisibility(View.VISIBLE);
                        if (activity.get().fans.isEmpty()) {
                            activity.get().emptyView.setVisibility(View.VISIBLE);
                        } else {
                            activity.get().emptyView.setVisibility(View.GONE);
                        }
                    }
                    activity.get().fanAdapter.notifyDataSetChanged();
                    activity.get().fanList.onRefreshComplete();
                    activity.get().retryCount = 0;
                    break;
                case 1003:
                    // Same retry rule for fans. Because the count is shared, failures on both tabs
                    // add up toward the limit.
                    if (activity.get().retryCount > 4) {
                        activity.get().retryCount = 0;
                        activity.get().loadingBar.setVisibility(View.GONE);
                        activity.get().fanList.setVisibility(View.GONE);
                        activity.get().failView.setVisibility(View.VISIBLE);
                    } else {
                        activity.get().loadTabPage(0);
                        activity.get().retryCount++;
                    }
                    break;
                // Completes both lists, because 1004 is sent for whichever tab reached its end.
                case 1004:
                    ToastUtils.showToast(activity.get(),
                            activity.get().getString(R.string.is_end));
                    activity.get().concernList.onRefreshComplete();
                    activity.get().fanList.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes a tab index: 1 requests followed users at concernPage, 0 requests fans at fanPage, and
     * any other value does nothing. The page size is fixed at 20, which matches the handler's end
     * test.
     */
    private void loadTabPage(int currentPage) {
        if (currentPage == 1) {
            requestConcernPage(BaseApplication.userId, concernPage, 20);
        } else if (currentPage == 0) {
            requestFanPage(BaseApplication.userId, fanPage, 20);
        }
    }

    private void requestConcernPage(String userId, int page, int pageSize) {
        ConcernPageRunnable task = new ConcernPageRunnable(
                FriendsActivity.this, userId, page, pageSize);
        TaskExecutor.execute(task);
    }

    /**
     * Only the followed list starts hidden. The listener is set before the tabs are added, so
     * adding tab 0 as selected reaches onTabSelected, which starts the first fan load.
     */
    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        emptyView = (TextView) findViewById(R.id.user_empty);
        emptyView.setVisibility(View.GONE);
        failView = (TextView) findViewById(R.id.fail_tv);
        failView.setVisibility(View.GONE);
        fanList = (PullToRefreshListView) findViewById(R.id.user_fan_list);
        concernList = (PullToRefreshListView) findViewById(R.id.user_concern_list);
        concernList.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_friends);
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user_fan), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user_concern), 1, false);
    }

    private void requestFanPage(String userId, int page, int pageSize) {
        FanPageRunnable task = new FanPageRunnable(FriendsActivity.this,
                userId, page, pageSize);
        TaskExecutor.execute(task);
    }

    /**
     * Advances the current tab's page before requesting it, so fanPage 1 becomes 2. A tab already
     * at its end sends 1004 instead of a request.
     */
    public void loadMore() {
        if (currentTab == 0) {
            if (!fanEnd) {
                fanPage++;
                loadTabPage(currentTab);
            } else {
                handler.sendEmptyMessage(1004);
            }
        } else if (currentTab == 1) {
            if (!concernEnd) {
                concernPage++;
                loadTabPage(currentTab);
            } else {
                handler.sendEmptyMessage(1004);
            }
        }
    }

    /**
     * Request code 253 feeds the fan messages and 254 the followed-user messages. A null holder, a
     * non-zero errorcode or bad JSON counts as a failure. On success only the content string is
     * forwarded, and an empty content sends no message at all.
     */
    @Override
    public void onResult(int requestCode, TaskHolder holder) {
        switch (requestCode) {
            case 253:
                if (holder == null) {
                    handler.sendEmptyMessage(1003);
                } else {
                    try {
                        JSONObject obj = new JSONObject(holder.name);
                        String errorCode = obj.getString("errorcode");
                        // getString turns a numeric 0 into "0" as well, so both a number and a
                        // string count as success.
                        if (errorCode.equalsIgnoreCase("" + 0)) {
                            String result = obj.getString("content");
                            if (!TextUtils.isEmpty(result)) {
                                Message message = handler
                                        .obtainMessage(1002);
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(1003);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1003);
                    }
                }
                break;
            case 254:
                if (holder == null) {
                    handler.sendEmptyMessage(1001);
                } else {
                    try {
                        JSONObject obj = new JSONObject(holder.name);
                        String errorCode = obj.getString("errorcode");
                        if (errorCode.equalsIgnoreCase("" + 0)) {
                            String result = obj.getString("content");
                            if (!TextUtils.isEmpty(result)) {
                                Message message = handler
                                        .obtainMessage(1000);
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(1001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1001);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the current tab's page and end flag. The refresh flag makes the handler clear that
     * list only when the new page arrives.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentTab == 0) {
            fanPage = 1;
            fanRefresh = true;
            fanEnd = false;
        } else if (currentTab == 1) {
            concernPage = 1;
            concernRefresh = true;
            concernEnd = false;
        }
        loadTabPage(currentTab);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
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
        // Registered as a result listener here and removed in onDestroy.
        manager = UserApi2.createOssService(this);
        manager.addListener((ResultCallback) this);
        // Must run before the failView and list setup below, which use the views it finds. Its tab
        // selection may already have started the fan request.
        initViews();
        currentTab = 0;
        failView.setOnClickListener(this);
        failView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fanList.setOnItemClickListener(this);
        fanList.setEnabled(true);
        fanAdapter = new UserListAdapter(this, fans);
        fanList.setAdapter(fanAdapter);
        fanList.setOnRefreshListener(this);
        concernList.setOnItemClickListener(this);
        concernList.setEnabled(true);
        concernAdapter = new UserListAdapter(this, concerns);
        concernList.setAdapter(concernAdapter);
        concernList.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.removeListener(this);
        // After this the lists are null, so no handler message may run later; the queued ones are
        // removed below.
        if (fans != null) {
            fans.clear();
            fans = null;
        }
        if (concerns != null) {
            concerns.clear();
            concerns = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The position is reduced by one before indexing, so the first data row arrives as position 1.
     * The chosen user's fields are copied into a BlogItem for BlogPersonalActivity, together with
     * a type extra of "3".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserInfo info = null;
        if (currentTab == 0) {
            info = fans.get(position - 1);
        } else if (currentTab == 1) {
            info = concerns.get(position - 1);
        }
        BlogItem blogItem = new BlogItem();
        blogItem.userId = info.getPlaceName();
        blogItem.nickname = info.getAddress2();
        blogItem.avatar = info.getWebsite();
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogItem);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    /**
     * Tapping the failure view reloads the current tab and swaps the failure view for the loading
     * bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fail_tv:
                loadTabPage(currentTab);
                loadingBar.setVisibility(View.VISIBLE);
                fanList.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * Switching tabs shows that tab's list. A tab that already has users re-sends its data message
     * with no payload, so the handler runs its visibility and adapter refresh again. A tab with no
     * users shows the loading bar and starts a fresh load.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                fanList.setVisibility(View.VISIBLE);
                concernList.setVisibility(View.GONE);
                currentTab = 0;
                if (fans.size() > 0) {
                    handler.sendEmptyMessage(1002);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadTabPage(currentTab);
                }
                break;
            case 1:
                fanList.setVisibility(View.GONE);
                concernList.setVisibility(View.VISIBLE);
                currentTab = 1;
                if (concerns.size() > 0) {
                    handler.sendEmptyMessage(1000);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadTabPage(currentTab);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
