/*
 * Searches users by the text typed in the box and lists the results page by page.
 * SearchTextWatcher copies the typed text into userIdText and shows a search row, and tapping that
 * row starts a search at offset 0. Each request runs as a SearchTask on TaskExecutor and the
 * service answers in onResult. SearchUserHandler then applies the page to users and the views, and
 * retries on failure. The click and refresh callbacks, onResult and the handler share offset,
 * noMore, refreshing and retryCount.
 */
package ideal.pet.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.UserListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.UserInfo;
import ideal.util.ToastHelper;
import ideal.view.WithDelEditText;

import java.util.ArrayList;

/**
 * 搜索用户
 */
public class SearchUserActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,ResultCallback {

    /**
     * Package-private so that SearchTask can call searchUser on it. onCreate creates it and adds
     * this activity as its listener before any view can start a search.
     */
    UserApi2 userService;

    RelativeLayout searchLayout;
    private WithDelEditText searchEdit;
    TextView userIdText;
    LinearLayout tipLayout;
    ProgressBar tipProgress;
    TextView tipText;
    TextView failText;
    PullToRefreshListView resultList;

    UserListAdapter adapter;

    /**
     * Rows handed to UserListAdapter. Every change to this list is followed by
     * adapter.notifyDataSetChanged.
     */
    ArrayList<UserInfo> users = new ArrayList<>();

    int retryCount = 0;
    /**
     * Count of users loaded so far, used as the next request's offset. onResult adds each page's
     * size, and a new search or a pull-down sets it back to 0.
     */
    int offset = 0;
    private boolean noMore = false;
    /**
     * Set by pull-down. It tells the handler to replace the rows instead of appending and to
     * scroll back to the top, and the handler then clears it.
     */
    boolean refreshing = false;

    private Handler handler = new SearchUserHandler(this);


    /**
     * Each search, whether new, paged, refreshed or retried, is wrapped in a SearchTask and handed
     * to TaskExecutor.
     */
    final void requestUsers(String userId, String keyword, int offset, int limit) {
        TaskExecutor.execute(new SearchTask(this, userId, keyword, offset, limit));
    }

    private void initViews() {
        searchEdit = (WithDelEditText) findViewById(R.id.user_search_edit);

        searchLayout = (RelativeLayout) findViewById(R.id.user_search_layout);
        userIdText = (TextView) findViewById(R.id.user_search_userid_tv);
        resultList = (PullToRefreshListView) findViewById(R.id.user_search_list);
        tipLayout = (LinearLayout) findViewById(R.id.user_search_tip_layout);
        tipProgress = (ProgressBar) findViewById(R.id.user_search_tip_pb);
        tipText = (TextView) findViewById(R.id.user_search_tip_tv);
        failText = (TextView) findViewById(R.id.fail_tv);//失败

        failText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线

    }

    private void initAdapter() {
        adapter = new UserListAdapter(getApplicationContext(), users);
        resultList.setAdapter(adapter);
    }

    private void bindListeners() {
        searchLayout.setOnClickListener(this);
        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        failText.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }


    //上拉
    public void loadMore() {
        // The keyword is always read from userIdText, the copy of the search box, and the next
        // page starts at offset.
        if (!noMore) {
            requestUsers(BaseApplication.userId, userIdText.getText().toString(), offset, 15);
        } else {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.pagelasterr));
            // With nothing left to fetch, an empty success message is still sent, so the handler
            // ends the pull-up spinner without adding rows.
            handler.sendEmptyMessage(SearchUserHandler.USER_SEARCHED_SUCCESS);
        }
    }

    @Override
    public void onResult(int id, TaskHolder holder) {
        // Only result id 258 is handled. A null holder and an unparsable body both become a
        // failure message, which the handler may retry.
        if (id == 258) {
            if (holder == null) {
                handler.sendEmptyMessage(SearchUserHandler.USER_SEARCHED_FAIL);
                return;
            }

            ArrayList<UserInfo> nusers = JsonParser.parseUserList(holder.name);
            if (nusers == null) {
                handler.sendEmptyMessage(SearchUserHandler.USER_SEARCHED_FAIL);
            } else {
                // A page shorter than the 15 requested marks the end. Pages of 15, 15 and 4 leave
                // offset at 34 and noMore true, so the next pull-up only shows the last-page
                // toast.
                if (nusers.size() < 15) {
                    noMore = true;
                }
                offset += nusers.size();
                handler.sendMessage(handler.obtainMessage(SearchUserHandler.USER_SEARCHED_SUCCESS, nusers));
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // users is not cleared here. The handler replaces it when the first page arrives, because
        // refreshing is set.
        noMore = false;
        refreshing = true;
        offset = 0;
        requestUsers(BaseApplication.userId, userIdText.getText().toString(), offset, 15);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new search restarts at offset 0 with an empty list and more pages to come before the
            // request is sent. The soft keyboard is then hidden.
            case R.id.user_search_layout:
                noMore = false;
                offset = 0;
                users.clear();
                adapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                requestUsers(BaseApplication.userId, userIdText.getText().toString(), offset, 15);
                InputMethodManager manager = (InputMethodManager) searchEdit.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
            // Manual retry after the handler has given up. It repeats the request at the current
            // offset and shows the progress tip again.
            case R.id.fail_tv:
                requestUsers(BaseApplication.userId, userIdText.getText().toString(), offset, 15);
                tipLayout.setVisibility(View.VISIBLE);
                tipProgress.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                failText.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The listener goes in before the views are bound, and onDestroy removes it again.
        userService = UserApi2.createOssService(this);
        userService.addListener(this);
        initViews();
        initAdapter();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userService.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Click positions sit one above the users index, so position 1 opens users[0]. The chosen
        // user's fields fill a BlogItem for the profile screen, which opens with type "3".
        UserInfo user = users.get(arg2 - 1);
        BlogItem blogItem = new BlogItem();
        blogItem.userId = user.getPlaceName();
        blogItem.nickname = user.getAddress2();
        blogItem.avatar = user.getWebsite();
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogItem);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);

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
