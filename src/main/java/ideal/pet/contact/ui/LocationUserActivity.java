/*
 * Finds the device's location and lists users near it, page by page. onCreate registers the
 * service listener and builds the views, then checkLocationPermission leads to startLocating.
 * onLocationReceived saves the place and sends the first LocationSearchTask, and onResult counts
 * each reply and posts it to LocationHandler, which updates users and the views on the activity's
 * thread. Pull-down reloads from offset 0 and pull-up asks for the next page at loadedCount, with
 * noMore, loadedCount and refreshing linking these steps.
 */
package ideal.pet.contact.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.LocationListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.UserInfo;
import ideal.util.LocationHelper;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 取得普通用户列表
 */
public class LocationUserActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,LocationHelper.LocationCallback,LocationListAdapter.OnItemClickListener,ResultCallback{

    /**
     * Package-private because LocationSearchTask calls fetchDistance on it. It is set in onCreate
     * before locating can start, so it exists when any request runs.
     */
    UserApi2 userService;

    private ProgressBar tipsProgress;
    private TextView tipsText;
    private LocationListAdapter adapter;

    private PullToRefreshListView userList;
    private LinearLayout tipsLayout;

    /**
     * Rows handed to LocationListAdapter. The handler changes it and then calls
     * notifyDataSetChanged, and both click handlers index into it.
     */
    private ArrayList<UserInfo> users = new ArrayList<UserInfo>();

    /**
     * Set once a page comes back with fewer than 15 users. loadMore then stops asking, and
     * pull-down clears it.
     */
    private boolean noMore = false;
    /**
     * Users received since the last reset, sent as the next request's offset. For example, pages
     * of 15 and 9 leave it at 24, and the page of 9 also sets noMore.
     */
    private int loadedCount = 0;
    /**
     * True from pull-down until the handler applies the reply, which tells the handler to replace
     * the rows and scroll back to the top.
     */
    private boolean refreshing = false;

    private boolean reserved = false;

    //普通用户所在城市
    private String longitude ="";
    private String latitude = "";
    private String province = "";
    private String city = "";
    private String district ="";
    private LocationHelper locator;

    /**
     * Built in a field initializer, so it is bound to the thread that creates the activity and
     * runs handleMessage there.
     */
    private LocationHandler handler = new LocationHandler(this);

    /**
     * When login is needed and no session is active, the login screen opens instead and the given
     * intent is not started.
     */
    private void startActivityWithLogin(Intent intent, boolean needLogin) {
        if (needLogin) {
            SessionManager sm = SessionManager.getInstance(this);
            if (sm.isLoggedIn()) {
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(this, UserLoginActivity.class);
                startActivity(loginIntent);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Every nearby-user request goes through here as a LocationSearchTask on TaskExecutor, and the
     * task fixes the page size at 15.
     */
    private void requestUsers(String userId, int offset, String longitude, String latitude, String province, String city, String district){
        TaskExecutor.execute(new LocationSearchTask(this, userId, offset, longitude, latitude, province, city, district));
    }

    /**
     * The callback is added on every call. onLocationReceived and onLocationTimeout each remove
     * it, so this activity stops listening after the first result or timeout.
     */
    private void startLocating(){
        if (locator == null){
            locator = new LocationHelper(this);
        }
        locator.addCallback(this);
        locator.requestLocation();
    }

    /**
     * Without runtime permissions (before Android 6) the permission check is skipped.
     */
    private void checkLocationPermission(){
        if (!DeviceInfo.supportsRuntimePermissions()){
            startLocating();
            return;
        }
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            startLocating();
        } else {
            // The dialog appears only when exactly one of the two is true: the system asks for a
            // rationale, or the stored flag says the permission was asked before. On a first visit
            // both are false, so the system request is made.
            boolean shouldShownRationale = shouldShowPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ^ PreferencesHelper.getBoolean(this, Manifest.permission.ACCESS_FINE_LOCATION, false);
            if (shouldShownRationale){
                showConfirmDialog(R.string.location_permission_error,R.string.cancel,R.string.open);
            } else {
                // Request code 7 is matched again in onRequestPermissionsResult.
                askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},7);
            }
        }
    }

    private void initViews(){
        tipsText=(TextView)findViewById(R.id.tips_tv);
        userList=(PullToRefreshListView)findViewById(R.id.location_user_list);
        tipsLayout=(LinearLayout)findViewById(R.id.tips_layout);
        tipsProgress=(ProgressBar)findViewById(R.id.tips_pb);
        // The adapter gets the same users list that the handler fills. The list stays hidden until
        // the handler's first success message shows it.
        adapter = new LocationListAdapter(getApplicationContext(), users);
        userList.setVisibility(View.GONE);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(this);
        userList.setEnabled(true);
        userList.setOnRefreshListener(this);
        adapter.setItemClickListener(this);
    }

    //定位失败
    @Override
    public void onLocationTimeout(){
        locator.removeCallback(this);
        tipsProgress.setVisibility(View.GONE);
        tipsText.setText(R.string.locate_error);
    }

    //聊天
    @Override
    public void onItemClick2(int position) {
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        // The chat screen receives getAddress2 as "nick", getWebsite as "avatarSmall" and
        // getPlaceName as "userId". Here position indexes users directly, with no shift of one.
        UserInfo user = users.get(position);
        intent.putExtra("nick", user.getAddress2());
        intent.putExtra("avatarSmall", user.getWebsite());
        intent.putExtra("userId", user.getPlaceName());
        startActivityWithLogin(intent, true);
        // getStringExtra returns null when the screen was opened without a "from" extra; the
        // exception that follows is caught, and the activity stays open. Only a launch marked
        // from_chatactivity_adapter closes it after chat starts.
        try {
            if(getIntent().getStringExtra("from").equalsIgnoreCase("from_chatactivity_adapter")){
                LocationUserActivity.this.finish();
            }
        }catch (Exception ex){}
    }

    @Override
    public void onResult(int id, TaskHolder holder) {
        // Only result id 257 is handled. A null holder and a body that JsonParser cannot read both
        // end in the failure message.
        if (id == 257) {
            if (holder == null) {
                handler.sendEmptyMessage(LocationHandler.USER_SEARCHED_FAIL);
                return;
            }
            ArrayList<UserInfo> nusers = JsonParser.parseNearbyUserList(holder.name);
            if (nusers == null) {
                handler.sendEmptyMessage(LocationHandler.USER_SEARCHED_FAIL);
            } else {
                // Fewer than the 15 requested means this is the last page. Both noMore and
                // loadedCount are updated here, before the handler adds the rows.
                if (nusers.size() < 15) {
                    noMore = true;
                }
                loadedCount += nusers.size();
                handler.obtainMessage(LocationHandler.USER_SEARCHED_SUCCESS, nusers).sendToTarget();
            }
        }
    }

    //获取当前位置成功
    @Override
    public void onLocationReceived(Bundle bundle){
        // The location and region are kept in fields so that pull-down and pull-up can repeat the
        // search for the same place.
        locator.removeCallback(this);
        longitude = bundle.getString("longitude");
        latitude = bundle.getString("latitude");
        province = bundle.getString("province");
        city = bundle.getString("city");
        district = bundle.getString("district");
        Logger.log("buddle="+bundle.toString());
        tipsText.setText(R.string.locate_searching_user);
        requestUsers(BaseApplication.getCurrentUser().getUserId(),loadedCount,longitude,latitude,province,city,district);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging. The old rows stay on screen until the handler, seeing refreshing set,
        // clears them on the next success.
        noMore = false;
        refreshing = true;
        loadedCount = 0;
        requestUsers(BaseApplication.userId,loadedCount,longitude,latitude,province,city,district);
    }


    public void loadMore() {
        if (!noMore) {
            requestUsers(BaseApplication.getCurrentUser().getUserId(),loadedCount,longitude,latitude,province,city,district);
        } else {
            ToastHelper.showToast(getApplicationContext(), getString(R.string.pagelasterr));
            // No request is made here. The empty success message still reaches the handler, which
            // calls onRefreshComplete so that the pull-up spinner ends.
            handler.sendEmptyMessage(LocationHandler.USER_SEARCHED_SUCCESS);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }


    //普通用户返回
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The service and its listener come first, because locating, which checkLocationPermission
        // may start at once, ends in requestUsers and onResult.
        userService = UserApi2.createOssService(this);
        userService.addListener(this);

        initViews();
        // Must follow initViews, because the timeout and permission-denied paths write to tipsText
        // and tipsProgress.
        checkLocationPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userService.removeListener(this);
        // Queued messages are dropped so that no reply is applied to the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    //跳到普通用户的详情
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Click positions sit one above the users index, so position 1 is users[0]. The user's
        // getPlaceName, getAddress2 and getWebsite fill the BlogItem that opens on the profile
        // screen with type "3".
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            startActivity(new Intent(this, SearchUserActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 7 with non-empty arrays is handled. The flag stored under the
        // permission name records that the permission was asked, whatever the answer, and
        // checkLocationPermission reads it next time.
        if (requestCode == 7 && permissions.length > 0 && grantResults.length > 0){
            PreferencesHelper.putBoolean(this,permissions[0],true);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startLocating();
            } else {
                tipsProgress.setVisibility(View.GONE);
                tipsText.setText(R.string.locate_error);
                Toast.makeText(this, R.string.location_permission_error1, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity in memory. handleMessage returns early once the activity has been
     * collected.
     */
    private static class LocationHandler extends Handler {

        private final WeakReference<LocationUserActivity> aActivity;

        public LocationHandler(LocationUserActivity activity){
            aActivity = new WeakReference<LocationUserActivity>(activity);
        }

        static final int USER_SEARCHED_SUCCESS = 1003;
        static final int USER_SEARCHED_FAIL = 1004;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (aActivity.get() == null){
                return;
            }
            switch (msg.what) {
                case USER_SEARCHED_SUCCESS:
                    // On a refresh the rows are cleared here, on the handler's thread, just before
                    // the new page is added.
                    if (aActivity.get().refreshing) {
                        aActivity.get().users.clear();
                    }
                    // loadMore sends no page when there are no more users.
                    if (msg.obj != null) {
                        aActivity.get().users.addAll((ArrayList<UserInfo>) msg.obj);
                    }
                    aActivity.get().tipsLayout.setVisibility(View.GONE);
                    aActivity.get().userList.setVisibility(View.VISIBLE);
                    aActivity.get().adapter.notifyDataSetChanged();
                    if (aActivity.get().refreshing) {
                        ListView lv = aActivity.get().userList.getRefreshableView();
                        // Position 1 is the first user row. Clearing the flag makes later pages
                        // append.
                        lv.setSelection(1);
                        aActivity.get().refreshing = false;
                    }
                    aActivity.get().userList.onRefreshComplete();
                    break;
                case USER_SEARCHED_FAIL:
                    // Ends any pull spinner and shows the error text, but leaves loaded rows and
                    // paging state as they were, with no automatic retry.
                    aActivity.get().userList.onRefreshComplete();
                    aActivity.get().tipsProgress.setVisibility(View.GONE);
                    aActivity.get().tipsText.setText(R.string.locate_user_error);
                    break;
            }
        }
    }
}
