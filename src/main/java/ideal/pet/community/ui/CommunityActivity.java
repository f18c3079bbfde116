/*
 * Shows a community topic feed with four tabs under a list header that holds a recommended-doctor
 * grid, a search bar and the tab strip, and lets the user refresh, page through, open and delete
 * topics. Loads and deletions run as background tasks through TaskExecutor. Their results come
 * back to onResult, which parses them and posts numbered messages to MessageHandler, and that
 * handler is where list data and views are changed. Each tab keeps its own cached SearchResult and
 * page counter, while currentPage holds what the list adapter shows and is refilled in place. The
 * activity is added as a listener on the CommunityApi instance in onResume and removed in onPause.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.adapter.DoctorListAdapter;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.adapter.CommunityResultAdapter;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.DoctorPage;
import ideal.pet.community.model.SearchResult;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for tab changes, clicks, doctor-grid items, pull-to-refresh in both
 * directions and task results, so user events and async results are all routed through methods of
 * this class.
 */
public class CommunityActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    private DisplayMetrics displayMetrics;

    private GridView doctorGridView;
    private DoctorListAdapter doctorAdapter;

    private CommunityResultAdapter communityAdapter;
    private PullToRefreshListView pullListView;
    /**
     * Set in initViews; onPause and onResume use it, so initViews must run in onCreate before the
     * first resume.
     */
    CommunityApi communityManager;

    private View headerView;

    private TextView moreDoctorTv;

    private ProgressBar progressBar;
    private TabLayout tabLayout;

    private RelativeLayout searchLayout;

    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs the activity, which is the main thread; messages posted from onResult are handled
     * there.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * One page counter per tab, indexed 0 to 3 in setupTabs order; pull-down resets the current
     * tab's counter to 1 and pull-up adds one while pages remain.
     */
    int allPageNumber = 1;
    int newPageNumber = 1;
    int adviceTabPageNumber = 1;
    int treatTabPageNumber = 1;

    /**
     * currentPage's items list was handed to the topic adapter, so it must stay the same list
     * object; the four caches hold each tab's loaded rows so switching back needs no reload. Rows
     * move between them only by replaceData and appendData, so each keeps its own items list.
     */
    private SearchResult currentPage = new SearchResult();
    private SearchResult allPageCache = new SearchResult();
    private SearchResult newPageCache = new SearchResult();
    private SearchResult advicePageCache = new SearchResult();
    private SearchResult treatPageCache = new SearchResult();

    /**
     * Index of the selected tab, 0 to 3; a result for any other tab still updates that tab's cache
     * but not the visible list.
     */
    private int currentTab = 0;

    /**
     * Set by onActivityResult when the posting screen returns 4112, and consumed by
     * refreshIfNeeded on the next resume.
     */
    private boolean needRefresh = false;

    /**
     * Row in currentPage.items whose deletion is in progress; onClick sets it before
     * deleteQuestion reads it.
     */
    private int pendingDeletePosition;

    /**
     * Backing data for the doctor grid; its items list is given to DoctorListAdapter once in
     * initViews, so updates must change that list in place.
     */
    private DoctorPage doctorPage = new DoctorPage();

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; a
     * message is dropped if the activity has already been collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<CommunityActivity> activityRef;

        public MessageHandler(CommunityActivity activity) {
            activityRef = new WeakReference<CommunityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 4097: {    // first page loaded, replaces the list
                        int tabIndex = msg.arg1;
                        SearchResult result = (SearchResult) msg.obj;

                        // The visible list changes only if the user is still on the tab that was
                        // loaded; if they switched away meanwhile, only that tab's cache below is
                        // refilled. onRefreshComplete runs either way so the pull spinner stops.
                        if (activityRef.get().currentTab == tabIndex) {
                            activityRef.get().replaceData(activityRef.get().currentPage, result);
                            activityRef.get().communityAdapter.notifyDataSetChanged();
                        }
                        activityRef.get().pullListView.onRefreshComplete();

                        // Example: a first-page result for tab 2 arriving while tab 0 is shown
                        // leaves the list alone and refills advicePageCache, which onTabSelected
                        // later copies into currentPage.
                        if (0 == tabIndex) {
                            activityRef.get().allPageCache.items.clear();
                            activityRef.get().replaceData(activityRef.get().allPageCache, result);
                        } else if (1 == tabIndex) {
                            activityRef.get().newPageCache.items.clear();
                            activityRef.get().replaceData(activityRef.get().newPageCache, result);
                        } else if (2 == tabIndex) {
                            activityRef.get().advicePageCache.items.clear();
                            activityRef.get().replaceData(activityRef.get().advicePageCache, result);
                        } else if (3 == tabIndex) {
                            activityRef.get().treatPageCache.items.clear();
                            activityRef.get().replaceData(activityRef.get().treatPageCache, result);
                        }

                        activityRef.get().progressBar.setVisibility(View.GONE);
                    }
                    break;

                    case 4098: {    // next page loaded, appended to the list
                        int tabIndex = msg.arg1;
                        SearchResult result = (SearchResult) msg.obj;

                        // Same routing as the first-page case, but rows are added after the
                        // existing ones, so page 2 follows page 1 in both currentPage and the
                        // tab's cache.
                        if (activityRef.get().currentTab == tabIndex) {
                            activityRef.get().appendData(activityRef.get().currentPage, result);
                            activityRef.get().communityAdapter.notifyDataSetChanged();
                        }
                        activityRef.get().pullListView.onRefreshComplete();

                        if (0 == tabIndex) {
                            activityRef.get().appendData(activityRef.get().allPageCache, result);
                        } else if (1 == tabIndex) {
                            activityRef.get().appendData(activityRef.get().newPageCache, result);
                        } else if (2 == tabIndex) {
                            activityRef.get().appendData(activityRef.get().advicePageCache, result);
                        } else if (3 == tabIndex) {
                            activityRef.get().appendData(activityRef.get().treatPageCache, result);
                        }
                    }
                    break;

                    case 4099: {    // loading topics failed
                        // Posted for a null task result or a page that cannot be parsed; it also
                        // hides the progress bar that onTabSelected shows for an empty cache.
                        Toast.makeText(activityRef.get(),
                                activityRef.get().getString(R.string.get_data_fail),
                                Toast.LENGTH_SHORT).show();
                        activityRef.get().pullListView.onRefreshComplete();
                        activityRef.get().progressBar.setVisibility(View.GONE);
                    }
                    break;

                    case 4100: {    // no more pages
                        Toast.makeText(activityRef.get(),
                                activityRef.get().getString(R.string.last_page),
                                Toast.LENGTH_SHORT).show();
                        activityRef.get().pullListView.onRefreshComplete();
                    }
                    break;

                    case 4122: {    // topic deleted
                        // onResult puts the worker thread's data in obj and its code in arg1; here
                        // they are read as the tab index and the row position.
                        int tabIndex = (Integer) msg.obj;
                        int position = msg.arg1;

                        if (activityRef.get().currentTab == tabIndex) {
                            // The size check skips removal when the list has since been reloaded
                            // with fewer rows than position. currentPage and the cache are
                            // separate lists, so the row is removed from both; e.g. deleting row 3
                            // on tab 1 removes index 3 from currentPage and from newPageCache.
                            if (position < activityRef.get().currentPage.items.size()) {
                                activityRef.get().currentPage.items.remove(position);
                            }
                        }

                        if (0 == tabIndex) {
                            if (position < activityRef.get().allPageCache.items.size()) {
                                activityRef.get().allPageCache.items.remove(position);
                            }
                        } else if (1 == tabIndex) {
                            if (position < activityRef.get().newPageCache.items.size()) {
                                activityRef.get().newPageCache.items.remove(position);
                            }
                        } else if (2 == tabIndex) {
                            if (position < activityRef.get().advicePageCache.items.size()) {
                                activityRef.get().advicePageCache.items.remove(position);
                            }
                        } else if (3 == tabIndex) {
                            if (position < activityRef.get().treatPageCache.items.size()) {
                                activityRef.get().treatPageCache.items.remove(position);
                            }
                        }

                        // Closes the dialog that has shown deleting progress since onClick started
                        // the deletion.
                        activityRef.get().communityAdapter.getCommentDialog().dismissDialog();
                        activityRef.get().communityAdapter.notifyDataSetChanged();
                    }
                    break;

                    case 4123: {    // deleting failed
                        activityRef.get().showToast(activityRef.get().getString(R.string.delete_fail));

                        activityRef.get().communityAdapter.getCommentDialog().dismissDialog();
                    }
                    break;

                    case 4135: {    // doctor list loaded
                        DoctorPage data = (DoctorPage) msg.obj;
                        // prepare is run on the parsed page before its fields are copied below.
                        data.prepare();
                        // The contents are copied into the existing doctorPage because the grid
                        // adapter was built over doctorPage.items.
                        activityRef.get().doctorPage.items.clear();
                        activityRef.get().doctorPage.items.addAll(data.items);
                        activityRef.get().doctorPage.totalPages = data.totalPages;
                        activityRef.get().doctorPage.page = data.page;
                        activityRef.get().doctorPage.total = data.total;

                        // The grid is redrawn only after its adapter is told the list changed.
                        activityRef.get().doctorAdapter.notifyDataSetChanged();
                        activityRef.get().doctorGridView.invalidate();
                    }
                    break;
                }
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The null check builds the header and its child views only once; the list, topic adapter,
     * progress bar and API instance are set up on each call.
     */
    private void initViews() {
        if (null == headerView) {
            headerView = LayoutInflater.from(this).inflate(R.layout.community_page_top, null);

            doctorGridView = (GridView) headerView.findViewById(R.id.community_page_doctors_gv);
            doctorAdapter = new DoctorListAdapter(this, doctorPage.items);
            doctorGridView.setAdapter(doctorAdapter);

            tabLayout = (TabLayout) headerView.findViewById(R.id.community_page_type_tabLayout);
            setupTabs(tabLayout);

            searchLayout = (RelativeLayout) headerView.findViewById(R.id.search_layout);

            moreDoctorTv = (TextView) headerView.findViewById(R.id.page_top_more_doctor_tv);
        }

        pullListView = (PullToRefreshListView) findViewById(R.id.community_page_pull_listview);
        // Added as non-selectable, so the header takes list position 0 and topic rows follow it.
        pullListView.getRefreshableView().addHeaderView(headerView, null, false);
        // Built over currentPage.items and given this activity, whose onClick handles the row and
        // delete-dialog view ids.
        communityAdapter = new CommunityResultAdapter(this, currentPage.items, this);
        pullListView.setAdapter(communityAdapter);

        progressBar = (ProgressBar) findViewById(R.id.community_page_progress_bar);

        communityManager = CommunityApi.getInstance();
    }

    /**
     * Only the tab index is passed; onResult's case 8194 reads a tab index back from the worker
     * thread's data to route the page.
     */
    private void loadData(int tabIndex) {
        TaskExecutor.execute(new LoadCommunityTask(this, tabIndex));
    }

    /**
     * Positions 0 to 3 are the indices used for currentTab, the caches and the page counters. Both
     * text colors are white, so selected and unselected titles look alike. Tab 0 is added as
     * selected here, before bindListeners attaches the tab listener, so onTabSelected does not run
     * for it and the first load comes from refreshIfNeeded in onResume.
     */
    private void setupTabs(TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.uo_to_date), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.advice), 1, false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.treat), 2, false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.community_page_cure), 3, false);
    }

    /**
     * Copies the paging fields and swaps the rows inside dst's existing list, so an adapter built
     * over dst.items sees the new rows after notifyDataSetChanged; src is only read.
     */
    private void replaceData(SearchResult dst, SearchResult src) {
        dst.totalCount = src.totalCount;
        dst.page = src.page;
        dst.totalPage = src.totalPage;

        dst.items.clear();
        dst.items.addAll(src.items);
    }

    private void bindListeners() {
        doctorGridView.setOnItemClickListener(this);
        tabLayout.setOnTabSelectedListener(this);
        pullListView.setOnRefreshListener(this);
        searchLayout.setOnClickListener(this);
        moreDoctorTv.setOnClickListener(this);
    }

    /**
     * Like replaceData but keeps the existing rows; the paging fields take the newest page's
     * values, which onPullUpToRefresh then compares.
     */
    private void appendData(SearchResult dst, SearchResult src) {
        dst.totalCount = src.totalCount;
        dst.page = src.page;
        dst.totalPage = src.totalPage;
        dst.items.addAll(src.items);
    }

    /**
     * initViews must run before bindListeners, which attaches listeners to the views initViews
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_community_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initViews();
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        communityManager.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added before refreshIfNeeded may start a load.
        communityManager.addListener(this);
        refreshIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only request code 4111, used when RecourseActivity is started, together with result code
     * 4112 marks the feed for reload; the reload itself happens in onResume, which Android runs
     * after this callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (4111 == requestCode && 4112 == resultCode) {
            needRefresh = true;
        }
    }

    /**
     * A list with zero or one topic counts as not loaded and triggers a direct pull-down refresh,
     * as on the first resume after onCreate. Otherwise, if needRefresh is set, any refresh in
     * progress is ended and the list is put into refreshing state from the top, so the reload
     * takes the pull-from-start path. With two or more topics and needRefresh false, nothing
     * reloads.
     */
    private void refreshIfNeeded() {
        if ((1 == currentPage.items.size() || 0 == currentPage.items.size()) && !needRefresh) {
            onPullDownToRefresh(pullListView);
        } else {
            if (needRefresh) {
                needRefresh = false;
                pullListView.onRefreshComplete();
                pullListView.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pullListView.setRefreshing(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_community, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Posting needs a login; it is started for result with 4111 so onActivityResult can
            // flag a reload, while a logged-out user goes to the login screen with no result.
            case R.id.community_send_help:
                intent = new Intent();
                if (SessionManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    intent.setClass(CommunityActivity.this, RecourseActivity.class);
                    startActivityForResult(intent, 4111);
                } else {
                    intent.setClass(CommunityActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Opens the message screen when logged in, otherwise the login screen; neither is
            // started for result.
            case R.id.community_message:
                intent = new Intent();
                if (SessionManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    intent.setClass(CommunityActivity.this, MesssageActivity.class);
                } else {
                    intent.setClass(CommunityActivity.this, UserLoginActivity.class);
                }
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * An empty cache means the tab has not loaded yet, so a load starts and the progress bar shows
     * while the list keeps the previous tab's rows until the result arrives; otherwise the cached
     * rows are copied into currentPage at once.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();

        switch (pos) {
            case 0: {
                currentTab = 0;
                if (allPageCache.items.size() == 0) {
                    loadData(0);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    replaceData(currentPage, allPageCache);
                    communityAdapter.notifyDataSetChanged();
                }
            }
            break;

            case 1: {
                currentTab = 1;
                if (newPageCache.items.size() == 0) {
                    loadData(1);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    replaceData(currentPage, newPageCache);
                    communityAdapter.notifyDataSetChanged();
                }
            }
            break;

            case 2: {
                currentTab = 2;
                if (advicePageCache.items.size() == 0) {
                    loadData(2);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    replaceData(currentPage, advicePageCache);
                    communityAdapter.notifyDataSetChanged();
                }
            }
            break;

            case 3: {
                currentTab = 3;
                if (treatPageCache.items.size() == 0) {
                    loadData(3);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    replaceData(currentPage, treatPageCache);
                    communityAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Resets only the current tab's counter to 1, then reloads both the doctor grid and the
     * current tab.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentTab == 0) {
            allPageNumber = 1;
        } else if (1 == currentTab) {
            newPageNumber = 1;
        } else if (2 == currentTab) {
            adviceTabPageNumber = 1;
        } else if (3 == currentTab) {
            treatTabPageNumber = 1;
        }

        loadDoctors();
        loadData(currentTab);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // This uses the page and totalPage of the last page shown for the current tab. When page
        // is not below totalPage, the counter is left unchanged and the "last page" toast is shown.
        if (currentPage.page < currentPage.totalPage) {
            if (currentTab == 0) {
                allPageNumber++;
            } else if (1 == currentTab) {
                newPageNumber++;
            } else if (2 == currentTab) {
                adviceTabPageNumber++;
            } else if (3 == currentTab) {
                treatTabPageNumber++;
            }

            loadData(currentTab);
        } else {
            // Message 4100 shows the last-page toast and ends the pull spinner without any load.
            handler.sendEmptyMessage(4100);
        }
    }

    /**
     * Handles both the header's own views and the row and dialog views the topic adapter binds to
     * this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_top_more_doctor_tv:
                startActivity(new Intent(this, AllDoctorMessageActivity.class));
                break;

            case R.id.search_layout:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.ask_item_whole_layout:
                // The tag is the row index into currentPage.items, set on the row view.
                int position = (Integer) v.getTag();
                Intent intent = new Intent(this, QuestionDetailActivity.class);
                intent.putExtra("community_id", currentPage.items.get(position).id);
                startActivity(intent);
                break;

            case R.id.community_page_edt:
                startActivity(new Intent(this, MesssageActivity.class));
                break;

            // The confirmation dialog is closed first, then the row index is stored in
            // pendingDeletePosition, which deleteQuestion passes to the task, so it must be set
            // before that call; the same dialog then shows deleting progress until 4122 or 4123
            // closes it.
            case R.id.delete_layout_sure_tv: {
                communityAdapter.getCommentDialog().dismissDialog();
                pendingDeletePosition = (Integer) v.getTag();
                deleteQuestion(currentPage.items.get(pendingDeletePosition).id);
                communityAdapter.getCommentDialog().showProgress(getString(R.string.deleting));
            }
            break;

            case R.id.delete_layout_cancel_tv:
                communityAdapter.getCommentDialog().dismissDialog();
                break;

        }
    }

    /**
     * Grid positions index doctorPage.items directly, since the grid has its own adapter with no
     * header rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.community_page_doctors_gv:
                Intent intent = new Intent(this, DoctorDetailActivity.class);
                intent.putExtra("doctor_item", doctorPage.items.get(position));
                startActivity(intent);
                break;
        }
    }

    private void loadDoctors() {
        TaskExecutor.execute(new LoadCommunityDoctorsTask(this));
    }

    private void deleteQuestion(String tid) {
        // The current tab and pendingDeletePosition are read at call time and handed to the task
        // along with the topic id.
        TaskExecutor.execute(new DeleteCommunityQuestionTask(this, currentTab, pendingDeletePosition, tid));
    }

    /**
     * Only parses results and posts messages; every list and view change happens in MessageHandler
     * on the main thread.
     */
    @Override
    public void onResult(int requestCode, TaskHolder result) {
        switch (requestCode) {
            case 8194: {    // topic page
                if (null == result) {
                    handler.sendEmptyMessage(4099);
                } else {
                    SearchResult page = JsonParser.parseTopicPage(result.name);
                    if (null == page) {
                        handler.sendEmptyMessage(4099);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = page;
                        // If the result's thread is not a WorkerThread, no message is posted for
                        // this page.
                        if (result.thread instanceof WorkerThread) {
                            WorkerThread thread = (WorkerThread) result.thread;
                            int tabIndex = (Integer) thread.getData();
                            int requestType = thread.getCode();
                            msg.arg1 = tabIndex;
                            // Request type 1 marks a first-page load and becomes 4097, which
                            // replaces rows; any other type becomes 4098, which appends.
                            if (1 == requestType) {
                                msg.what = 4097;
                            } else {
                                msg.what = 4098;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
            break;

            case 8200: {    // topic deletion
                // A null or empty body, text that is not JSON or lacks errorcode, and any nonzero
                // errorcode all end as 4123; only errorcode 0 becomes 4122.
                if (null != result && !TextUtils.isEmpty(result.name)) {
                    try {
                        JSONObject lastObject = new JSONObject(result.name);
                        int errorCode = lastObject.getInt("errorcode");
                        if (0 == errorCode) {   // success
                            Message msg = handler.obtainMessage();
                            msg.what = 4122;
                            if (result.thread instanceof WorkerThread) {
                                WorkerThread thread = (WorkerThread) result.thread;
                                // The worker's data and code travel as obj and arg1, read by case
                                // 4122 as tab index and row.
                                msg.obj = thread.getData();
                                msg.arg1 = thread.getCode();
                                handler.sendMessage(msg);
                            }
                        } else {    // fail
                            handler.sendEmptyMessage(4123);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(4123);
                    }
                } else {
                    handler.sendEmptyMessage(4123);
                }
            }
            break;

            case 8207: {    // recommended doctor list
                if (null == result) {
                    handler.sendEmptyMessage(4134);
                } else {
                    DoctorPage page = JsonParser.parseDoctorPage(result.name);
                    if (null == page) {
                        handler.sendEmptyMessage(4134);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 4135;
                        msg.obj = page;
                        handler.sendMessage(msg);
                    }
                }
            }
            break;
        }
    }
}
