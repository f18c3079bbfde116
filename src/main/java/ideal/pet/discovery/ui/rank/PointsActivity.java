/*
 * Shows a top-20 points ranking. The first three entries sit on a podium inside the list header,
 * the rest appear as list rows, and a line describes the current user's own place. onCreate
 * registers the activity with a UserApi2 and with IntegralApi, then loadPoints runs a PointsLoader
 * on TaskExecutor to ask IntegralApi for the ranking. onResult receives result id 3802, stores the
 * user's rank and posts the raw content string as message 1003, or posts 1004 on failure.
 * PointsHandler then parses the string on the main thread and fills two lists: topPoints keeps
 * every entry for podium clicks, and pointsList, the adapter's list, drops the podium entries on
 * the first load and on pull-down refreshes.
 */
package ideal.pet.discovery.ui.rank;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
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
import ideal.pet.activity.WebViewActivity;
import ideal.pet.adapter.RankingAdapter;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.PointsItem;
import ideal.view.CircleImageView;

import com.welvaNex.parser.ResponseParser;
import com.welvaNex.IntegralApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for clicks, row clicks, pull-to-refresh and API results.
 */
public class PointsActivity extends DialogActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    /**
     * 数据加载控件
     */
    private TextView tipsTv;
    /**
     * Hidden in initViews and shown only when a successful result arrives; tipsLayout stands in
     * for it until then.
     */
    private PullToRefreshListView listView;
    /**
     * Holds tipsProgress and tipsTv. It is hidden on success; on failure it stays up with the
     * spinner removed and an error text shown.
     */
    private LinearLayout tipsLayout;
    private ProgressBar tipsProgress;

    /**
     * Podium header added to the list in initViews. As a header row, it shifts the row positions
     * seen by onItemClick.
     */
    private View headerView;
    /**
     * Each podium layout is shown only when the latest result has an entry at that place. Only
     * these three layouts get the click listener, which reads topPoints.
     */
    private RelativeLayout firstPointsLayout;
    private RelativeLayout secondPointsLayout;
    private RelativeLayout thirdPointsLayout;
    private TextView firstNameTv;
    private TextView secondNameTv;
    private TextView thirdNameTv;
    private TextView firstPointsTv;
    private TextView secondPointsTv;
    private TextView thirdPointsTv;
    /**
     * Avatars for places one to three, filled by ImageLoader with imageOptions.
     */
    private CircleImageView firstAvatar;
    private CircleImageView secondAvatar;
    private CircleImageView thirdAvatar;
    /**
     * 登录用户的积分排名显示
     */
    private TextView ownPointsTv;

    /**
     * Uses default_avatar_ff while loading, on an empty URI and on failure; images are cached on
     * disk only and decoded as RGB_565.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Backed directly by pointsList, so PointsHandler calls notifyDataSetChanged after each
     * rebuild.
     */
    private RankingAdapter adapter;

    /**
     * Both managers deliver results to onResult while registered, between onCreate and onDestroy.
     * The ranking request itself goes through shopManager.
     */
    UserApi2 pointsManager;
    /**
     * Shared instance from IntegralApi.getInstance. PointsLoader reads it on the executor thread,
     * so it must be set before loadPoints.
     */
    IntegralApi shopManager;
    /**
     * 大土豪排行的列表
     */
    private ArrayList<PointsItem> pointsList = new ArrayList<>();
    /**
     * 大土豪排行完整列表,前3用于点击跳转到指定用户个人主页
     */
    private ArrayList<PointsItem> topPoints = new ArrayList<>();
    /**
     * 当前用户排名
     */
    private int userRank = 0;

    /**
     * firstLoad and refreshing together decide whether PointsHandler strips the podium entries
     * from pointsList; both are cleared once that is done.
     */
    private boolean firstLoad = true;
    /**
     * Set by pull-down and cleared after a successful rebuild or a failure. It is not cleared when
     * a response has empty content.
     */
    private boolean refreshing = false;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread;
     * onDestroy empties its queue.
     */
    private PointsHandler handler = new PointsHandler(this);

    /**
     * Holds only a weak reference, so queued messages do not keep a closed activity alive; each
     * message is ignored once the reference is cleared.
     */
    private static class PointsHandler extends Handler {

        final private WeakReference<PointsActivity> activityRef;

        public PointsHandler(PointsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1003:
                        // Parsing happens here on the main thread, not in onResult. A null result
                        // falls through to the failure message.
                        ArrayList<PointsItem> items = ResponseParser.parseUserList((String) msg.obj);
                        // Both lists are rebuilt from scratch on every 1003 message; nothing
                        // carries over from earlier loads.
                        activityRef.get().pointsList.clear();
                        activityRef.get().topPoints.clear();
                        if (items != null) {
                            activityRef.get().pointsList.addAll(items);
                            activityRef.get().topPoints.addAll(items);
                            activityRef.get().tipsLayout.setVisibility(View.GONE);
                            activityRef.get().listView.setVisibility(View.VISIBLE);
                            // The branches fill as many podium places as there are entries, up to
                            // three, and hide the rest. With two entries, the third layout is
                            // hidden, so it cannot be clicked into a missing topPoints index.
                            if (items.size() >= 3) {
                                // avatar holds a path appended to the server base URL, and each
                                // nickname goes through AppUtil.maskPhone before display.
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(0).avatar,
                                        activityRef.get().firstAvatar, activityRef.get().imageOptions);
                                activityRef.get().firstNameTv.setText(AppUtil.maskPhone(items
                                        .get(0).nickname));
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(1).avatar,
                                        activityRef.get().secondAvatar, activityRef.get().imageOptions);
                                activityRef.get().secondNameTv.setText(AppUtil.maskPhone(items
                                        .get(1).nickname));
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(2).avatar,
                                        activityRef.get().thirdAvatar, activityRef.get().imageOptions);
                                activityRef.get().thirdNameTv.setText(AppUtil.maskPhone(items
                                        .get(2).nickname));

                                // pet_paypoints formats each entry's points value.
                                activityRef.get().firstPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(0).points));
                                activityRef.get().secondPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(1).points));
                                activityRef.get().thirdPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(2).points));
                                activityRef.get().firstPointsLayout.setVisibility(View.VISIBLE);
                                activityRef.get().secondPointsLayout.setVisibility(View.VISIBLE);
                                activityRef.get().thirdPointsLayout.setVisibility(View.VISIBLE);
                            } else if (items.size() >= 2) {
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(0).avatar,
                                        activityRef.get().firstAvatar, activityRef.get().imageOptions);
                                activityRef.get().firstNameTv.setText(AppUtil.maskPhone(items
                                        .get(0).nickname));
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(1).avatar,
                                        activityRef.get().secondAvatar, activityRef.get().imageOptions);
                                activityRef.get().secondNameTv.setText(AppUtil.maskPhone(items
                                        .get(1).nickname));
                                activityRef.get().firstPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(0).points));
                                activityRef.get().secondPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(1).points));
                                activityRef.get().firstPointsLayout.setVisibility(View.VISIBLE);
                                activityRef.get().secondPointsLayout.setVisibility(View.VISIBLE);
                                activityRef.get().thirdPointsLayout.setVisibility(View.GONE);
                            } else if (items.size() >= 1) {
                                ImageLoader.getInstance().displayImage(
                                        "http://api.sample.example/pethouse" + items.get(0).avatar,
                                        activityRef.get().firstAvatar, activityRef.get().imageOptions);
                                activityRef.get().firstNameTv.setText(AppUtil.maskPhone(items
                                        .get(0).nickname));
                                activityRef.get().firstPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_paypoints, items.get(0).points));
                                activityRef.get().firstPointsLayout.setVisibility(View.VISIBLE);
                                activityRef.get().secondPointsLayout.setVisibility(View.GONE);
                                activityRef.get().thirdPointsLayout.setVisibility(View.GONE);
                            } else {
                                // An empty but non-null list still reveals the list view, only
                                // without any podium place.
                                activityRef.get().firstPointsLayout.setVisibility(View.GONE);
                                activityRef.get().secondPointsLayout.setVisibility(View.GONE);
                                activityRef.get().thirdPointsLayout.setVisibility(View.GONE);
                            }

                            // Strips as many leading entries as the podium shows, so 20 entries
                            // leave 17 rows and 2 entries leave none. If neither flag is set,
                            // pointsList keeps all entries, podium ones included.
                            if (activityRef.get().refreshing || activityRef.get().firstLoad) {
                                activityRef.get().firstLoad = false;
                                activityRef.get().refreshing = false;
                                if (activityRef.get().pointsList.size() >= 3) {
                                    // Each remove(0) shifts the rest down, so three calls drop the
                                    // original first three.
                                    activityRef.get().pointsList.remove(0);
                                    activityRef.get().pointsList.remove(0);
                                    activityRef.get().pointsList.remove(0);
                                } else if (activityRef.get().pointsList.size() >= 2) {
                                    activityRef.get().pointsList.remove(0);
                                    activityRef.get().pointsList.remove(0);
                                } else if (activityRef.get().pointsList.size() >= 1) {
                                    activityRef.get().pointsList.remove(0);
                                }
                            }
                            // 20 is the count PointsLoader requests, so a rank from 1 to 20 lies
                            // inside the shown ranking; 0 is no rank.
                            if (activityRef.get().userRank > 0 && activityRef.get().userRank <= 20) {
                                // userRank was set by onResult from the response's user field
                                // before this message was posted.
                                activityRef.get().ownPointsTv.setText(activityRef.get().getString(
                                        R.string.pet_own_paypoints_yes));
                            } else {
                                // Any rank outside that range, including 0, is placed into
                                // pet_own_paypoints_no as a number.
                                activityRef.get().ownPointsTv
                                        .setText(""
                                                + activityRef.get().getString(
                                                R.string.pet_own_paypoints_no,
                                                activityRef.get().userRank));
                            }
                            // The pull indicator is ended only here and in the failure case.
                            activityRef.get().adapter.notifyDataSetChanged();
                            /**
                             * 操作完成之后让listView调用onRefreshComplete();,
                             * 这样可以让下拉刷新效果结束
                             */
                            activityRef.get().listView.onRefreshComplete();
                        } else {
                            // Sent to this same handler, so the failure handling runs as a later
                            // message.
                            this.sendEmptyMessage(1004);
                        }
                        break;
                    // Failure stops the spinners and the refresh and replaces the tip text; no
                    // retry is made.
                    case 1004:
                        // Only the spinner is hidden. tipsTv lives in tipsLayout, so the error
                        // text is seen only while that layout is still up, that is, when no
                        // earlier result has hidden it.
                        activityRef.get().tipsProgress.setVisibility(View.GONE);
                        activityRef.get().tipsTv.setText(R.string.get_failed_please_check);
                        activityRef.get().refreshing = false;
                        activityRef.get().listView.onRefreshComplete();
                        break;
                }
            }
        }
    }

    /**
     * Must run before bindClickListeners and before the first result is handled, since both use
     * the views found here.
     */
    private void initViews() {

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar_ff)
                .showImageForEmptyUri(R.drawable.default_avatar_ff)
                .showImageOnFail(R.drawable.default_avatar_ff).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        tipsTv = (TextView) findViewById(R.id.tips_tv);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

        // The header is added before setAdapter, which ListView requires on platform versions
        // before API 19.
        headerView = LayoutInflater.from(this).inflate(R.layout.points_list_header, null);
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        firstPointsLayout = (RelativeLayout) headerView.findViewById(R.id.first_points_layout);
        secondPointsLayout = (RelativeLayout) headerView.findViewById(R.id.second_points_layout);
        thirdPointsLayout = (RelativeLayout) headerView.findViewById(R.id.third_points_layout);
        firstAvatar = (CircleImageView) headerView.findViewById(R.id.avatar_img1);
        secondAvatar = (CircleImageView) headerView.findViewById(R.id.avatar_img2);
        thirdAvatar = (CircleImageView) headerView.findViewById(R.id.avatar_img3);
        firstNameTv = (TextView) headerView.findViewById(R.id.name_tv1);
        secondNameTv = (TextView) headerView.findViewById(R.id.name_tv2);
        thirdNameTv = (TextView) headerView.findViewById(R.id.name_tv3);
        firstPointsTv = (TextView) headerView.findViewById(R.id.points_tv1);
        secondPointsTv = (TextView) headerView.findViewById(R.id.points_tv2);
        thirdPointsTv = (TextView) headerView.findViewById(R.id.points_tv3);
        ownPointsTv = (TextView) headerView.findViewById(R.id.own_points_tv);

        tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        tipsProgress = (ProgressBar) findViewById(R.id.tips_pb);

        // The adapter gets the application context and the pointsList instance itself, which later
        // code changes in place.
        adapter = new RankingAdapter(getApplicationContext(), pointsList);
        // Hidden until the first successful result, while tipsLayout shows progress.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEnabled(true);
        listView.setOnRefreshListener(this);
    }

    /**
     * Only the three podium layouts get this listener, so onClick only has to tell their ids
     * apart.
     */
    private void bindClickListeners() {
        firstPointsLayout.setOnClickListener(this);
        secondPointsLayout.setOnClickListener(this);
        thirdPointsLayout.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadPoints() {
        // Returns at once, and the ranking comes back through onResult.
        TaskExecutor.execute(new PointsLoader(this));
    }

    /**
     * Called by either registered manager, but acts only on id 3802. A null holder, a nonzero
     * error field or bad JSON posts 1004. On error 0, it saves the user field as userRank and, if
     * content is non-empty, posts content as 1003. Empty content posts nothing, so the tips, the
     * refresh indicator and the refreshing flag stay as they were.
     */
    @Override
    public void onResult(int i, TaskHolder taskHolder) {
        switch (i){
            case 3802:
                if(taskHolder==null){
                    handler.sendEmptyMessage(1004);
                }else {
                    try {
                        JSONObject response = new JSONObject(taskHolder.name);
                        // getInt throws JSONException when error or user is missing, and that also
                        // ends in 1004.
                        if (response.getInt("error") == 0) {
                            userRank = response.getInt("user");
                            String content = response.getString("content");
                            if (!TextUtils.isEmpty(content)) {
                                Message message = handler.obtainMessage(1003);
                                message.obj = content;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(1004);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1004);
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> ePullToRefreshBase) {
        // Pull-down reloads the whole top 20 and sets refreshing, so the new list has its podium
        // entries removed.
        refreshing = true;
        loadPoints();
    }

    /**
     * Left empty: the ranking comes in one request, with no further pages.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> ePullToRefreshBase) {
    }

    /**
     * Maps the clicked podium layout to topPoints index 0, 1 or 2; each layout is visible only
     * when that index exists. For any other id, point stays a new, empty PointsItem.
     */
    @Override
    public void onClick(View v) {
        PointsItem point;
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        point = new PointsItem();
        switch (v.getId()) {
            case R.id.second_points_layout:// 第二名
                point = topPoints.get(1);
                break;
            case R.id.first_points_layout:// 第一名
                point = topPoints.get(0);
                break;
            case R.id.third_points_layout:// 第三名
                point = topPoints.get(2);
                break;
        }
        BlogItem blog = new BlogItem();
        blog.userId = point.userId;
        blog.nickname = point.nickname;
        blog.avatar = point.avatar;
        intent.putExtra("blog_item", blog);
        // type is passed as the string 3, the same as in onItemClick.
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Both managers are set up and listening before loadPoints, so the first result is not
        // missed. initViews and bindClickListeners also come first, because the handler and the
        // click handling use the views.
        pointsManager= UserApi2.createOssService(this);
        shopManager=IntegralApi.getInstance();
        pointsManager.addListener(this);
        shopManager.addListener( this);
        initViews();
        bindClickListeners();
        loadPoints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the listeners are removed, the lists are nulled and queued handler messages are
        // dropped, so no pending 1003 runs against a null list.
        pointsManager.removeListener( this);
        shopManager.removeListener( this);
        if (pointsList != null) {
            pointsList.clear();
            pointsList = null;
        }
        if (topPoints != null) {
            topPoints.clear();
            topPoints = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The code treats positions 0 and 1 as header rows, so position 2 is pointsList index 0,
        // the first entry below the podium once stripping has run.
        if (position < 2) {
            return;
        }

        PointsItem pointsItem = pointsList.get(position - 2);
        BlogItem blog = new BlogItem();
        blog.userId = pointsItem.userId;
        blog.nickname = pointsItem.nickname;
        blog.avatar = pointsItem.avatar;
        Intent intent = new Intent(this, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blog);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Opens a help page in WebViewActivity for R.id.menu_help; the superclass still receives
        // every item.
        if (menuItem.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra(
                    "web_url",
                    "http://api.sample.example/pethouse/help/tuhao_standard.html"));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call, so the analytics agent can track time spent on this
        // screen.
        com.stats.agent.Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(this);
    }
}
