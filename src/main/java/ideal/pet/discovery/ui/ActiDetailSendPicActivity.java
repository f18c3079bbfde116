/*
 * onCreate wires the list and registers with the shared PetHouseApi before any request is queued.
 * It then either shows the activity passed in the intent or fetches it by id (reply 1765), and
 * showActivity starts the counts and first page. Each request runs through TaskExecutor, and
 * replies come back through onResult on the caller's thread. onResult posts the codes it cares
 * about to the UI thread, where handleResult updates the shared blogs list and the paging fields
 * page and noMoreData.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.adapter.BlogListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.LikesItem;
import ideal.util.ToastHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo-contest activity (type 4, "sendpic"), opened with "activity_item" or "activity_id": its
 * title and counts (1768), and the posts under its label (1769, 15 a page), which can be liked
 * (reply 1861 + 4) and opened.
 */
public class ActiDetailSendPicActivity extends BaseActivity implements ResultCallback, OnBlogItemActionListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Passed to the adapter and the like runnable, and added to 1861 to spot the like reply: 1861
     * + 4 = 1865.
     */
    private static final int LIKE_TYPE = 4;
    /**
     * Package-visible so that the Send* runnables can reach it when they run.
     */
    PetHouseApi apiManager;
    private ActivityItem activityItem;
    private final ArrayList<BlogItem> blogs = new ArrayList<BlogItem>();
    private BlogListAdapter adapter;
    private PullToRefreshListView listView;
    private TextView titleText;
    private TextView countText;
    /**
     * The page most recently requested; it is set before the reply arrives and stepped back if
     * that page fails.
     */
    private int page = 1;
    /**
     * Set once a page comes back short, and it then stops pull-up loading.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acti_detail_sendpic);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        titleText = (TextView) findViewById(R.id.title);
        countText = (TextView) findViewById(R.id.other_info);
        listView = (PullToRefreshListView) findViewById(R.id.RefleshLinearLayout);
        adapter = new BlogListAdapter(this, blogs, String.valueOf(LIKE_TYPE));
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        apiManager = PetHouseApi.createOssService(this);
        apiManager.addListener(this);
        // A passed item takes precedence over an id; with neither extra nothing is loaded.
        activityItem = (ActivityItem) getIntent().getSerializableExtra("activity_item");
        if (activityItem != null) {
            showActivity();
        } else if (getIntent().getStringExtra("activity_id") != null) {
            // The fetch answers with 1765, and handleResult then parses the item and calls
            // showActivity.
            TaskExecutor.execute(new SendPicActivityLoadRunnable(this, getIntent().getStringExtra("activity_id"), BaseApplication.userId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        apiManager.removeListener(this);
    }

    private void showActivity() {
        titleText.setText(activityItem.title);
        TaskExecutor.execute(new SendPicBrowseRunnable(this, activityItem.id, "sendpic", activityItem.label,
                activityItem.startTime, activityItem.endTime));
        loadPage(1);
    }

    /**
     * page is stored before the request so that handleResult knows whether to replace the list
     * (page 1) or append, and what to undo on failure.
     */
    private void loadPage(int page) {
        this.page = page;
        TaskExecutor.execute(new SendPicPageLoadRunnable(this, activityItem.label, activityItem.startTime, activityItem.endTime,
                page, "time"));
    }

    @Override
    public void onResult(final int code, final TaskHolder task) {
        // Replies for every other code from the shared API are ignored here.
        if (code == 1765 || code == 1768 || code == 1769 || code == 1861 + LIKE_TYPE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply can arrive after the user has left; a finishing activity is not
                    // updated.
                    if (!isFinishing()) {
                        handleResult(code, task);
                    }
                }
            });
        }
    }

    private void handleResult(int code, TaskHolder task) {
        if (task == null || TextUtils.isEmpty(task.name)) {
            // A failed page load undoes the increment: if page 3 fails, page drops back to 2, so
            // the next pull-up asks for 3 again.
            if (code == 1769 && page > 1) {
                page--;
            }
            listView.onRefreshComplete();
            return;
        }
        try {
            JSONObject reply = new JSONObject(task.name);
            // The activity detail is checked before errorcode and is parsed straight from the
            // reply.
            if (code == 1765) {
                activityItem = JsonParser.parseActivityDetail(reply);
                if (activityItem != null) {
                    showActivity();
                }
            } else if (!reply.optString("errorcode").equals("0")) {
                if (code == 1861 + LIKE_TYPE) {
                    ToastHelper.showToast(this, getString(R.string.postlikesfail));
                }
            } else if (code == 1768) {
                JSONObject counts = reply.getJSONObject("content");
                // getInt throws JSONException if either count is missing, and the catch below
                // handles it.
                activityItem.browseCount = counts.getInt("browse_num");
                activityItem.personCount = counts.getInt("person_num");
                countText.setText(getString(R.string.sendpic_counts, activityItem.browseCount, activityItem.personCount));
            } else if (code == 1769) {
                ArrayList<BlogItem> items = JsonParser.parseBlogList(reply.getString("content"));
                if (items != null) {
                    // Page 1 replaces the list, as on pull-down refresh; later pages append.
                    if (page == 1) {
                        blogs.clear();
                    }
                    blogs.addAll(items);
                    // 15 is the page size that SendPicPageLoadRunnable asks for: a full page of 15
                    // allows another pull-up, while 7 ends paging.
                    noMoreData = items.size() < 15;
                    adapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            } else {
                LikesItem like = JsonParser.parseBlogNotice(reply.getString("content"));
                // task.index is the row position handed to SendPicLikeRunnable; the bounds check
                // guards against a list refreshed in the meantime.
                if (like != null && task.index >= 0 && task.index < blogs.size()) {
                    // Storing the new likeId marks the row as liked, so onBlogItemAction will not
                    // send a second like for it.
                    blogs.get(task.index).likeId = like.id;
                    blogs.get(task.index).likeCount++;
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply still stops the refresh spinner.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onBlogItemAction(BlogItem blogItem, int position, int action) {
        // Every row action needs a signed-in user; without one the login screen opens instead.
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        if (action == 1) {
            // A likeId of "-1" marks a post that has not been liked yet.
            if (blogItem.likeId.equalsIgnoreCase("-1")) {
                TaskExecutor.execute(new SendPicLikeRunnable(this, blogItem.blogId, BaseApplication.userId, blogItem.userId,
                        position, LIKE_TYPE));
            } else {
                ToastHelper.showToast(this, getString(R.string.liked));
            }
        } else if (action == 2) {
            Intent intent = new Intent(this, BlogDetailActivity.class);
            intent.putExtra("blog_item", blogItem);
            // The row position travels with the post as "listid".
            intent.putExtra("listid", position);
            intent.putExtra("from", "from_acti_sendpic");
            startActivity(intent);
        } else if (action == 3) {
            Intent intent = new Intent(this, BlogPersonalActivity.class);
            intent.putExtra("blog_item", blogItem);
            intent.putExtra("type", String.valueOf(3));
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activityItem != null) {
            loadPage(1);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activityItem == null || noMoreData) {
            // Completing at once keeps the spinner from hanging when there is nothing more to
            // load.
            listView.onRefreshComplete();
        } else {
            loadPage(page + 1);
        }
    }
}
