/*
 * Shows a pull-to-refresh list of blog posts for one of three feed types, read from the "type"
 * argument. Type 0 adds a banner pager and a category grid header, and type 2 adds a header with
 * three ranking tiles. onCreate first fills the shared lists from CacheManager, and
 * showLoadingState then starts network tasks. Their results reach onResult, which turns each into
 * a message for BlogHandler, and that handler updates the lists, adapters and views on the thread
 * that created the fragment. Paging, retries and banner auto-scroll are all driven by handler
 * messages and by the pageNumber, noMoreData and retryCount fields.
 */
package ideal.pet.discovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.FeedBackActivity;
import ideal.pet.activity.MainActivity;
import ideal.pet.adapter.BannerPagerAdapter;
import ideal.pet.adapter.BlogListAdapter;
import ideal.pet.api.ApiClient;
import ideal.pet.api.AppUtil;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.JsonParser;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.cache.CacheManager;
import ideal.pet.discovery.ui.rank.DailyStarActivity;
import ideal.pet.discovery.ui.rank.DarenActivity;
import ideal.pet.discovery.ui.rank.PointsActivity;
import ideal.pet.model.AdItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.LikesItem;
import ideal.pet.model2.LocationItem;
import ideal.pet.personal.ui.UserSiginActivity;
import ideal.pet.petService.PetAdoptActivity;
import ideal.pet.petService.PetLoseActivity;
import ideal.pet.petService.PetMatchActivity;
import ideal.util.LocationHelper;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;
import ideal.view.LikeButton.LikeButton;
import ideal.view.MainBottomLayout;
import ideal.view.MessageDialogs;
import ideal.view.MyGridView;
import ideal.view.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宠物圈
 */
public class BlogFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, SessionManager.Listener, PullToRefreshBase.OnRefreshListener2<ListView>,
        LocationHelper.LocationCallback, OnBlogItemActionListener, ResultCallback {
    /**
     * Created on the first startLocate call and reused after that; onLocationReceived and
     * onLocationTimeout both remove this fragment as a callback.
     */
    private LocationHelper locator;
    private ProgressBar loadingBar = null;
    private PullToRefreshListView blogList = null;
    private TextView hintText = null;
    /**
     * Backs BlogListAdapter and is changed in place by handler message 4002, by onActivityResult
     * and by addBlogAtTop. Indexes here are list positions with the header rows already
     * subtracted.
     */
    private ArrayList<BlogItem> blogs = new ArrayList<BlogItem>();
    /**
     * Reassigned on every requestBlogList call, just before the list task is started.
     */
    String cityCode = "";
    /**
     * Counts consecutive failed list fetches and is reset to 0 after a good page or after giving
     * up. Starting from 0, message 4003 requests again five times (0→5), and the sixth failure
     * shows the failure hint.
     */
    private int retryCount = 0;
    /**
     * One-based page index. Page 1 replaces both the list and the cached copy, and later pages
     * append; reloadData sets it back to 1.
     */
    int pageNumber = 1;
    /**
     * Set when a page comes back with fewer than 15 items and cleared only by reloadData. While it
     * is set, pull-up shows a toast and sends no request.
     */
    private boolean noMoreData = false;
    /**
     * Stays at these defaults until onLocationReceived overwrites the location fields.
     */
    String longitude = "0";
    String latitude = "0";
    String province = "";
    String city = "";
    String district = "";
    String blogType = "";          //0首页，1我的关注，2热门
    private View rootView = null;
    /**
     * Passed to page start and end tracking in onResume and onPause; this class never reassigns
     * it.
     */
    private String pageName = "";
    /**
     * Set by refreshBlogAdapter. The next good page selects row 1 and then clears the flag.
     */
    private boolean refreshing = false;
    private BlogListAdapter blogAdapter;
    private View categoryHeader = null;
    private BannerPagerAdapter bannerAdapter;
    private CategoryAdapter categoryAdapter;
    private ArrayList<AdItem> banners = new ArrayList<AdItem>();
    private ArrayList<AdItem> categories = new ArrayList<AdItem>();
    /**
     * Created with the fragment, so it exists before onCreate. Every UI change that follows a task
     * result is routed through it.
     */
    private BlogHandler handler = new BlogHandler(this);
    private MyGridView categoryGrid;
    private LinearLayout loginTipLayout;
    private View rankHeader = null;
    private LinearLayout rankCategoryLayout;
    private ArrayList<AdItem> rankCategories = new ArrayList<AdItem>();
    PetHouseApi dataManager;
    private ImageView rankDailyStarView;
    private ImageView rankTuhaoView;
    private ImageView rankDarenView;
    private DisplayImageOptions imageOptions;
    private ImageView topButton;
    Activity activity;
    /**
     * Makes showLoadingState run its body only once. It is reset only for type 1 when nobody is
     * logged in, so that a later call can try again.
     */
    private boolean loadRequested = false;
    private CacheManager dataCache;
    private LikeButton likeButton;
    protected boolean userVisible;
    private ViewPager bannerPager;
    private PageIndicator indicator;

    /**
     * The type is stored as a string because every branch compares blogType with
     * String.valueOf(0..2). likeBlog and onResult also call Integer.valueOf on it, so the value
     * has to stay numeric.
     */
    public static BlogFragment newInstance(int type) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putString("type", String.valueOf(type));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once per fragment instance, because onCreateView calls it only while rootView is null.
     * The header views are inflated only if they are still null and are added as non-selectable
     * rows, and onItemClick's position offsets depend on them.
     */
    private void initViews(View rootView) {
        likeButton = (LikeButton) rootView.findViewById(R.id.like_button);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        hintText = (TextView) rootView.findViewById(R.id.hint_tv);
        blogList = (PullToRefreshListView) rootView.findViewById(R.id.blog_list);
        blogList.setScrollingWhileRefreshingEnabled(true);
        loginTipLayout = (LinearLayout) rootView.findViewById(R.id.login_tip_layout);
        blogList.getRefreshableView().setOnScrollListener(this);
        topButton = (ImageView) rootView.findViewById(R.id.top_button);
        topButton.setOnClickListener(this);
        if (blogType.equalsIgnoreCase(String.valueOf(0))) {
            if (categoryHeader == null) {
                // Created once and kept in a field, so a later initViews call reuses the same
                // header rather than inflating a new one.
                categoryHeader = LayoutInflater.from(activity).inflate(R.layout.fragment_shopping_home_header, null);
                categoryHeader.findViewById(R.id.driver).setVisibility(View.VISIBLE);
                categoryHeader.findViewById(R.id.promote_title_layout).setVisibility(View.GONE);
            }
            blogList.getRefreshableView().addHeaderView(categoryHeader, null, false);
            indicator = ((PageIndicator) categoryHeader.findViewById(R.id.indicator));
            indicator.setFocusDot(R.drawable.dot_focus);
            indicator.setNormalDot(R.drawable.dot_normal);
            bannerPager = (ViewPager) categoryHeader.findViewById(R.id.adpager);
            // Handler message 4007 refreshes the pager by refilling banners and calling
            // notifyDataSetChanged on this adapter, so the adapter has to be built over that same
            // list.
            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter(activity, banners, 1);
            }
            bannerPager.setAdapter(bannerAdapter);
            indicator.setViewPager(bannerPager);
            categoryGrid = (MyGridView) categoryHeader.findViewById(R.id.grid_category);
            if (categoryAdapter == null) {
                categoryAdapter = new CategoryAdapter(activity, categories);
            }
            categoryGrid.setAdapter(categoryAdapter);
            // categoryGrid has to be assigned above before this call, because setupSignInGuide
            // reads it. Once the preference is true, the guide is skipped.
            if (!PreferencesHelper.getBoolean(activity, "newbie_guide_signin", false)) {
                setupSignInGuide();
            }
        } else if (blogType.equalsIgnoreCase(String.valueOf(2))) {
            if (rankHeader == null) {
                rankHeader = LayoutInflater.from(activity).inflate(R.layout.fragment_hot_blog_header, null);
                rankDailyStarView = ((ImageView) rankHeader.findViewById(R.id.rank_category_dailystar));
                rankTuhaoView = ((ImageView) rankHeader.findViewById(R.id.rank_category_tuhao));
                rankDarenView = ((ImageView) rankHeader.findViewById(R.id.rank_category_daren));
                rankDailyStarView.setOnClickListener(this);
                rankTuhaoView.setOnClickListener(this);
                rankDarenView.setOnClickListener(this);
                rankCategoryLayout = ((LinearLayout) rankHeader.findViewById(R.id.rank_category_layout));
                ViewGroup.LayoutParams layoutParams = rankCategoryLayout.getLayoutParams();
                ViewGroup.LayoutParams layoutParams1 = rankDailyStarView.getLayoutParams();
                ViewGroup.LayoutParams layoutParams2 = rankDailyStarView.getLayoutParams();
                // Each rank tile is a square whose side is 45% of the screen width, and the row
                // layout gets the same height. For example, 1080 px → (int)(1080 × 0.45) = 486 px.
                layoutParams2.width = layoutParams2.height = (int) (AppUtil.getScreenWidth(activity) * 0.45);
                layoutParams1.height = layoutParams2.width;
                layoutParams.height = layoutParams2.width;
            }
            blogList.getRefreshableView().addHeaderView(rankHeader, null, false);
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued or delayed messages do not keep
     * it alive. Once the fragment has been collected, the check below drops every message.
     */
    private static class BlogHandler extends Handler {
        private final WeakReference<BlogFragment> activityRef;

        public BlogHandler(BlogFragment activity) {
            activityRef = new WeakReference<BlogFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Header payload: the content, category, mainbar and rankcategory sections are
                    // each parsed into AdItem lists and cached under keys 1, 2, 4 and 3. getString
                    // throws if a key is missing, and the catch then skips all the later sections.
                    case 4007:
                        String json = (String) msg.obj;
                        if (json != null) {
                            try {
                                JSONObject object = new JSONObject(json);
                                String content = object.getString("content");
                                ArrayList<AdItem> ads = JsonParser.parseAdList(content);
                                // bannerAdapter exists only after initViews has run for type 0, so
                                // other feed types neither cache nor show banners here. The same
                                // holds for categoryAdapter below.
                                if (ads != null && content != null && activityRef.get().bannerAdapter != null) {
                                    activityRef.get().dataCache.saveAds(ads, 1);
                                    if (activityRef.get().blogType.equalsIgnoreCase(String.valueOf(0))) {
                                        activityRef.get().banners.clear();
                                        activityRef.get().banners.addAll(ads);
                                        activityRef.get().bannerAdapter.notifyDataSetChanged();
                                        activityRef.get().indicator.updateIndicators();
                                        // Auto-scroll is started only when there is at least one
                                        // banner. Otherwise any pending tick is removed, so an
                                        // empty pager is never advanced.
                                        if (activityRef.get().banners.size() != 0) {
                                            sendEmptyMessageDelayed(4009, 5000L);
                                        } else {
                                            removeMessages(4009);
                                        }
                                    }
                                }
                                String category = object.getString("category");
                                ArrayList<AdItem> categorys = JsonParser.parseAdList(category);
                                if (categorys != null && category != null && activityRef.get().categoryAdapter != null) {
                                    activityRef.get().dataCache.saveAds(categorys, 2);
                                    if (activityRef.get().blogType.equalsIgnoreCase(String.valueOf(0))) {
                                        activityRef.get().categories.clear();
                                        activityRef.get().categories.addAll(categorys);
                                        activityRef.get().categoryAdapter.notifyDataSetChanged();
                                    }
                                }
                                String mainbar = object.getString("mainbar");
                                ArrayList<AdItem> mainbars = JsonParser.parseAdList(mainbar);
                                // A non-empty mainbar list is cached and pushed to the bottom
                                // tabs. An empty or unparsable one deletes cache key 4 and resets
                                // the tabs. The host activity has to be a MainActivity for this
                                // cast.
                                if (mainbars != null && mainbar != null && !mainbars.isEmpty()) {
                                    activityRef.get().dataCache.saveAds(mainbars, 4);
                                    MainBottomLayout bottomLayout = ((MainActivity) activityRef.get().getActivity()).getBottomLayout();
                                    if (bottomLayout != null) {
                                        bottomLayout.setTabItems(mainbars);
                                    }
                                } else {
                                    activityRef.get().dataCache.deleteAds(4);
                                    MainBottomLayout bottomLayout = ((MainActivity) activityRef.get().getActivity()).getBottomLayout();
                                    if (bottomLayout != null) {
                                        bottomLayout.resetTabs();
                                    }
                                }

                                String rankCategory = object.getString("rankcategory");
                                ArrayList<AdItem> rankCategorys = JsonParser.parseAdList(rankCategory);
                                // Rank categories are cached for every feed type but drawn only
                                // for type 2. refreshRankCategories then draws them only when
                                // there are exactly three.
                                if (rankCategorys != null && rankCategory != null) {
                                    activityRef.get().dataCache.saveAds(rankCategorys, 3);
                                    if (activityRef.get().blogType.equalsIgnoreCase(String.valueOf(2))) {
                                        activityRef.get().rankCategories = rankCategorys;
                                        activityRef.get().refreshRankCategories();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // Header fetch failed. For type 0, the list is replaced by the failure hint
                    // only when banners or categories are still empty, so headers already shown
                    // from cache stay visible.
                    case 4008:
                        if (activityRef.get().blogType.equalsIgnoreCase(String.valueOf(0)) && (activityRef.get().banners.isEmpty() || activityRef.get().categories.isEmpty())) {
                            activityRef.get().blogList.setVisibility(View.GONE);
                            activityRef.get().hintText.setVisibility(View.VISIBLE);
                            activityRef.get().hintText.setText(R.string.get_data_fail);
                        }
                        activityRef.get().blogList.onRefreshComplete();
                        break;

                    // A page of blog JSON from handleBlogResponse. A null or unparsable payload
                    // goes to the retry path through message 4003.
                    case 4002:

                        String jsonData = (String) msg.obj;
                        if (jsonData == null) {
                            sendEmptyMessage(4003);
                            break;
                        }
                        ArrayList<BlogItem> blogItems = JsonParser.parseBlogList(jsonData);
                        if (blogItems != null) {
                            // Only the first page is cached, and clearing before the add makes a
                            // refresh replace the list rather than append to it.
                            if (activityRef.get().pageNumber == 1) {
                                activityRef.get().dataCache.saveBlogs(blogItems, activityRef.get().blogType);
                                activityRef.get().blogs.clear();
                            }
                            // A short page marks the end. For example, 12 items sets noMoreData,
                            // so the next pull-up only shows the "no more" toast. A full page of
                            // 15 allows another request, which may then return an empty list.
                            if (blogItems.size() < 15) {
                                activityRef.get().noMoreData = true;
                            }
                            activityRef.get().blogs.addAll(blogItems);
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            activityRef.get().blogList.setVisibility(View.VISIBLE);
                            // Visibility is decided after the merge, so an empty first page shows
                            // the empty hint and a later empty page leaves the list in place.
                            if (activityRef.get().blogs.isEmpty()) {
                                activityRef.get().hintText.setVisibility(View.VISIBLE);
                                activityRef.get().hintText.setText(R.string.blog_empty);
                                activityRef.get().blogList.setVisibility(View.GONE);
                            } else {
                                activityRef.get().hintText.setVisibility(View.GONE);
                                activityRef.get().blogList.setVisibility(View.VISIBLE);
                            }
                            // Whenever a page arrives while type 0 still lacks banners or
                            // categories, the header request is sent again, so a failed header
                            // load is retried along with the list.
                            if (activityRef.get().blogType.equalsIgnoreCase(String.valueOf(0))
                                    && (activityRef.get().banners.isEmpty() || activityRef.get().categories.isEmpty())) {
                                activityRef.get().requestHomeData();
                            }
                            activityRef.get().blogAdapter.notifyDataSetChanged();
                            // After refreshBlogAdapter, the list jumps to row 1 once and the flag
                            // is cleared.
                            if (activityRef.get().refreshing) {
                                activityRef.get().blogList.getRefreshableView().setSelection(1);
                                activityRef.get().refreshing = false;
                            }
                            activityRef.get().blogList.onRefreshComplete();
                            activityRef.get().retryCount = 0;
                        } else {
                            sendEmptyMessage(4003);
                        }
                        break;

                    // Retry path. See retryCount for the count of attempts; giving up hides the
                    // spinner and shows the failure hint only if nothing is on screen.
                    case 4003:
                        if (activityRef.get().retryCount > 4) {
                            activityRef.get().retryCount = 0;
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            if (activityRef.get().blogs.isEmpty()) {
                                activityRef.get().blogList.setVisibility(View.GONE);
                                activityRef.get().hintText.setVisibility(View.VISIBLE);
                                activityRef.get().hintText.setText(R.string.get_data_fail);
                            }
                            activityRef.get().blogList.onRefreshComplete();
                        } else {
                            // The retry is issued before the counter goes up, and the counter is
                            // zeroed again only by a good page or by giving up.
                            activityRef.get().requestBlogList();
                            activityRef.get().retryCount++;
                        }
                        break;

                    //更新点赞状态
                    case 4010:
                        // Like succeeded. onResult packs the row position, the parsed LikesItem
                        // and the raw taskstatus JSON into this bundle.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            int postPos = bundle.getInt("position");
                            Logger.log("bundle-postPos==" + postPos);
                            LikesItem likesItem = (LikesItem) bundle.getSerializable("likesItem");
                            if (likesItem != null) {
                                // A position of -1 or one past the current list size skips the row
                                // update, but the adapter is still notified. On a valid row, the
                                // author gets a follow command and the like id and count are set
                                // locally.
                                if (postPos != -1 && postPos < activityRef.get().blogs.size()) {
                                    BlogItem blogItem = activityRef.get().blogs.get(postPos);
                                    activityRef.get().followBlogAuthor(blogItem);
                                    blogItem.likeId = likesItem.id;
                                    blogItem.likeCount++;
                                    activityRef.get().blogs.set(postPos, blogItem);
                                }
                                activityRef.get().blogAdapter.notifyDataSetChanged();

                            }
                            String taskStatus = bundle.getString("taskstatus");
                            if (taskStatus != null) {
                                try {
                                    JSONObject taskObject = new JSONObject(taskStatus);
                                    // Reward feedback is shown only when the task status error
                                    // code is 0. Two specific task_type values each get a toast
                                    // with the points, and any other value, or no task_type at
                                    // all, gets the value dialog.
                                    if (taskObject.getInt("errorcode") == 0) {
                                        String points = taskObject.getString("points");
                                        String commTaskToast = activityRef.get().getString(R.string.finish_newbietask_comment);
                                        if (taskObject.has("task_type")) {
                                            if (taskObject.getString("task_type").equals("256")) {//回复话题
                                                String comment = activityRef.get().getString(R.string.finish_commenttask);
                                                MessageDialogs.showToast(activityRef.get().activity, comment, points);
                                            } else if (taskObject.getString("task_type").equals("512")) {//点赞有金币
                                                String praise = activityRef.get().getString(R.string.finish_parisetask);
                                                MessageDialogs.showToast(activityRef.get().activity, praise, points);
                                            } else {
                                                MessageDialogs.showValueDialog(
                                                        activityRef.get().activity,
                                                        commTaskToast,
                                                        points,
                                                        activityRef.get().getString(R.string.finish_newbietask_comment),
                                                        0);
                                            }
                                        } else {
                                            MessageDialogs.showValueDialog(
                                                    activityRef.get().activity,
                                                    commTaskToast,
                                                    points,
                                                    activityRef.get().getString(R.string.finish_newbietask_comment),
                                                    0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    // Like failed: null or empty response, non-zero error code, or unparsable
                    // JSON.
                    case 4011:
                        ToastHelper.showToast(activityRef.get().getActivity(), activityRef.get().getString(R.string.postlikesfail));
                        break;
                    // Banner tick. Removing pending ticks before posting the next one keeps at
                    // most one queued, which also merges the extra schedules made by onCreateView
                    // and the 4007 handler. The rescheduling happens before the null check, so the
                    // cycle keeps going even without a pager.
                    case 4009:
                        removeMessages(4009);
                        sendEmptyMessageDelayed(4009, 5000L);
                        if (activityRef.get().bannerPager == null || activityRef.get().bannerAdapter == null) break;
                        int nextItem = activityRef.get().bannerPager.getCurrentItem() + 1;
                        // Wraps to the first page. For example, with 3 banners and current item 2,
                        // next is 3, which equals the count and so becomes 0.
                        if (nextItem == activityRef.get().bannerAdapter.getCount()) nextItem = 0;
                        activityRef.get().bannerPager.setCurrentItem(nextItem, true);
                        break;
                }
            }
        }
    }

    /**
     * Error code "0" with non-empty content is passed on as a blog page. Empty content, any other
     * code, unparsable text or a null task goes to the retry path.
     */
    private void handleBlogResponse(TaskHolder task) {
        if (task == null) {
            handler.sendEmptyMessage(4003);
        } else {
            try {
                // task.name holds the raw response text. Only the content string is forwarded, and
                // parsing it into BlogItems is left to message 4002.
                JSONObject object = new JSONObject(task.name);
                String errorCode = object.getString("errorcode");
                if (errorCode.equalsIgnoreCase("0")) {
                    String content = object.getString("content");
                    if (!TextUtils.isEmpty(content)) {
                        Message message = handler.obtainMessage(4002);
                        message.obj = content;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(4003);
                    }
                } else {
                    handler.sendEmptyMessage(4003);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4003);
            }
        }
    }

    /**
     * 对博客进行点赞
     */
    private void sendLikeRequest(String blogId, String userId, String userName, int position, int type) {
        // Runs OwnerLikeTask on the executor. onResult accepts like results only under code 1861
        // plus the feed type, which is the same type passed in here.
        TaskExecutor.execute(new OwnerLikeTask(this, blogId, userId, userName, position, type));
    }

    /**
     * 发信息关注发布作者
     */
    private void followBlogAuthor(BlogItem blogItem) {
        // Skips the user's own posts. Both blogItem.userId and the current user have to be
        // non-null here.
        if (blogItem != null && !blogItem.userId.equalsIgnoreCase(BaseApplication.getCurrentUser().getUserId())) {
            CmdMessageSender.getInstance(getActivity()).sendCommentCmd(blogItem, blogItem.userId, BaseApplication.getCurrentUser().getNickname(), BaseApplication.getCurrentUser().getAvatar(), "", 3);
        }
    }

    /**
     * Draws only when there are exactly three items and all three tile views exist, which is true
     * only for type 2 after initViews. rankCategories may be null after loadLocalData, and the
     * null check covers that.
     */
    private void refreshRankCategories() {
        if (rankCategories != null && !rankCategories.isEmpty()
                && rankCategories.size() == 3 && rankDailyStarView != null && rankTuhaoView != null && rankDarenView != null) {
            Log.d("Ivanwu", "NotifyRankCategoryDataSetChange");
            // Built lazily on the first draw and reused for every later call.
            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.image_loading1) // resource or
                                // drawable
                        .showImageForEmptyUri(R.drawable.image_loading1) // resource or
                                // drawable
                        .showImageOnFail(R.drawable.image_loading1) // resource or drawable
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY).build();
            }
            int size = rankCategories.size();
            // Items are mapped by index: 0 to the daily star tile, 1 to the second tile and 2 to
            // the third.
            for (int i = 0; i < size; i++) {
                AdItem categoryItem = rankCategories.get(i);
                if (i == 0) {
                    ImageLoader.getInstance().displayImage(categoryItem.imageUrl, rankDailyStarView, imageOptions);
                } else if (i == 1) {
                    ImageLoader.getInstance().displayImage(categoryItem.imageUrl, rankTuhaoView, imageOptions);
                } else if (i == 2) {
                    ImageLoader.getInstance().displayImage(categoryItem.imageUrl, rankDarenView, imageOptions);
                }
            }
        }
    }


    /**
     * 加载本地数据缓存
     */
    private void loadLocalData() {
        // Cached blogs are loaded only into an empty list, and for type 1 only when someone is
        // logged in. Banners and categories are loaded for type 0, and rank categories for type 2.
        Log.d("Ivanwu", "initLocalData---------start");
        if (blogs.isEmpty() && (!blogType.equalsIgnoreCase(String.valueOf(1))
                || (blogType.equalsIgnoreCase(String.valueOf(1)) && SessionManager.getInstance(activity).isLoggedIn()))) {
            ArrayList<BlogItem> localBlogs = dataCache.loadBlogs(blogType);
            if (localBlogs != null && !localBlogs.isEmpty()) {
                blogs.addAll(localBlogs);
            }
        }
        if (blogType.equalsIgnoreCase(String.valueOf(0))) {
            if (banners.isEmpty()) {
                ArrayList<AdItem> bannerData = dataCache.loadAds(1);
                if (bannerData != null && !bannerData.isEmpty()) {
                    banners.addAll(bannerData);
                }
            }
            if (categories.isEmpty()) {
                ArrayList<AdItem> categoryData = dataCache.loadAds(2);
                if (categoryData != null && !categoryData.isEmpty()) {
                    categories.addAll(categoryData);
                }
            }
        }
        if (blogType.equalsIgnoreCase(String.valueOf(2))) {
            if (rankCategories.isEmpty()) {
                // Replaces the list reference with whatever the cache returns, which can be null;
                // refreshRankCategories and the 4007 handler tolerate that.
                rankCategories = dataCache.loadAds(3);
            }
        }
        Log.d("Ivanwu", "initLocalData---------end");
    }

    /**
     * Every list fetch ends here: first load, retry, paging, pull-down refresh, hint tap, login
     * and both location callbacks. The result is handled in onResult.
     */
    private void requestBlogList() {
        Logger.log("province-dd-" + BaseApplication.getCurrentAccount().province);
        Logger.log("city-dd-" + BaseApplication.getCurrentAccount().city);
        if (blogType.equalsIgnoreCase(String.valueOf(1)) || SessionManager.getInstance(getActivity()).isLoggedIn()) {
            cityCode = BaseApplication.userId;
        } else {
            cityCode = "";
        }
        OwnerListTask blogListRunnable = new OwnerListTask(this);
        TaskExecutor.execute(blogListRunnable);
    }

    /**
     * Jumps straight to row 0 with no animation, unlike refreshBlogAdapter, which scrolls
     * smoothly.
     */
    private void scrollToTop() {
        Logger.log("Ivanwu", "scrolltoTop");
        ((ListView) blogList.getRefreshableView()).setSelection(0);
    }

    /**
     * onResult treats code 4004 as header data and turns it into message 4007, or into 4008 when
     * the task is null.
     */
    private void requestHomeData() {
        TaskExecutor.execute(new HeaderInfoLoadTask(this));
    }


    /**
     * Resets paging so the next page replaces the list and the cache. noMoreData is cleared as
     * well, so pull-up works again.
     */
    private void reloadData() {
        noMoreData = false;
        pageNumber = 1;
        requestBlogList();
        requestHomeData();
    }

    /**
     * LocationCallback
     */
    @Override
    public void onLocationTimeout() {
        // The list is still fetched without a location, with the coordinate fields left at their
        // previous or default values.
        locator.removeCallback(this);
        loadingBar.setVisibility(View.GONE);
        requestBlogList();
    }


    @Override
    public void onResult(int reqCode, TaskHolder task) {
        switch (reqCode) {
            case 1770:
                if (blogType.equalsIgnoreCase(String.valueOf(0))) {
                    handleBlogResponse(task);
                }
                break;

            case 1771:
                if (blogType.equalsIgnoreCase(String.valueOf(2))) {
                    handleBlogResponse(task);
                }
                break;

            case 1772:
                if (blogType.equalsIgnoreCase(String.valueOf(1))) {
                    handleBlogResponse(task);
                }
                break;
            case 1861:
            case 1862:
            case 1863:
                // Only the like result for this fragment's own type is handled. For example, type
                // "2" accepts 1863 only.
                if (Integer.valueOf(blogType) + 1861 == reqCode) {
                    if (task == null || TextUtils.isEmpty(task.name)) {
                        handler.sendEmptyMessage(4011);
                    } else {
                        try {
                            JSONObject object = new JSONObject(task.name);
                            String errorCode = object.getString("errorcode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                Message msg = handler.obtainMessage(4010);
                                Bundle bundle = new Bundle();
                                bundle.putString("taskstatus", object.getString("taskstatus"));
                                bundle.putSerializable("likesItem", JsonParser.parseBlogNotice(object.getString("content")));
                                // task.index carries the row position through to handler message
                                // 4010, which range-checks it against blogs.
                                bundle.putInt("position", task.index);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(4011);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(4011);
                        }
                    }
                }
                break;
            // Header results. The raw text is passed as it is and parsed by the handler. The value
            // 4004 also serves as the detail screen's request code, but the two paths never meet.
            case 4004://ad banner
                if (task == null) {
                    handler.sendEmptyMessage(4008);
                } else {
                    Message message = handler.obtainMessage(4007);
                    message.obj = task.name;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    @Override
    public void onLocationReceived(Bundle bundle) {
        // Removing the callback first makes each location request one-shot. The values are also
        // published to BaseApplication before the list is fetched.
        locator.removeCallback(this);
        longitude = bundle.getString("longitude");
        latitude = bundle.getString("latitude");
        province = bundle.getString("province");
        city = bundle.getString("city");
        district = bundle.getString("district");
        LocationItem locationItem = new LocationItem();
        locationItem.longitude = longitude;
        locationItem.latitude = latitude;
        locationItem.province = province;
        locationItem.city = city;
        locationItem.district = district;
        BaseApplication.setCurrentAccount(locationItem);
        requestBlogList();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reloadData();
    }

    /**
     * Inserts without notifying the adapter, so the caller has to refresh it, for example through
     * refreshBlogAdapter. Every later row shifts down by one.
     */
    public void addBlogAtTop(BlogItem blog) {
        if (blogs != null) {
            blogs.add(0, blog);
        }
    }

    /**
     * 打开博客详情
     */
    public void openBlogDetail(BlogItem item, int postion) {
        //判断用户是否已登录
        if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
            // postion is used directly as a blogs index, with no header offset, unlike
            // onItemClick. Item type 0 opens the detail screen for a result, 1 and 2 open other
            // screens, and any other type does nothing.
            if (postion >= 0) {
                BlogItem blogItem = blogs.get(postion);
                Intent intent = new Intent();
                if (blogItem.itemType == 0) {
                    intent.setClass(activity, BlogDetailActivity.class);
                    intent.putExtra("blog_item", blogItem);
                    intent.putExtra("listid", postion);
                    intent.putExtra("from", "blog_all");
                    intent.putExtra("comment_click", true);
                    startActivityForResult(intent, 4004);
                } else if (blogItem.itemType == 1) {
                    intent.setClass(activity, FeedBackActivity.class);
                    startActivity(intent);
                } else if (blogItem.itemType == 2) {
                    intent.setClass(activity, ActivityListsActivity.class);
                    intent.putExtra("blog_item", blogItem);
                    intent.putExtra("listid", postion);
                    startActivity(intent);
                }
            }
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    @Override
    public void onBlogItemAction(BlogItem item, int position, int action) {
        // Action codes are 1 for like, 2 for opening the detail and 3 for the author's page; any
        // other code is ignored.
        switch (action) {
            case 1:
                likeBlog(item, position);
                break;
            case 2:
                openBlogDetail(item, position);
                break;
            case 3:
                openBlogPersonal(item);
                break;
        }
    }

    /**
     * 用户登陆回调
     */
    @Override
    public void onBundleChanged(Bundle bundle) {
        // Also called directly by showLoadingState with a null bundle. It hides the login tip,
        // shows the spinner only when nothing is listed, and then fetches.
        loginTipLayout.setVisibility(View.GONE);
        if (blogs.isEmpty()) {
            blogList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            blogList.setVisibility(View.VISIBLE);
        }
        requestBlogList();
    }

    /**
     * 用户注册回调
     */
    @Override
    public void onLogout() {

    }

    public void showLoadingState() {
        // Only the first call does any work. Every later call returns until loadRequested is
        // reset.
        if (!loadRequested) {
            loadRequested = true;
        } else {
            return;
        }
        if (blogType.equalsIgnoreCase(String.valueOf(0))) {
            requestHomeData();
            // Type 0 does not request the list here. onLocationReceived or onLocationTimeout requests it once
            // the location step ends.
            startLocate();
        } else if (blogType.equalsIgnoreCase(String.valueOf(1))) {
            // When nobody is logged in, the guard is released so that a later call can start the
            // load.
            if (SessionManager.getInstance(activity).isLoggedIn()) {
                onBundleChanged(null);
            } else {
                loadRequested = false;
            }
        } else {
            requestHomeData();
            requestBlogList();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMoreBlogs();
    }

    /**
     * 打开个人中心
     */
    public void openBlogPersonal(BlogItem blogItem) {
        Intent intent = new Intent(getActivity(), BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogItem);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    /**
     * 点赞
     */
    public void likeBlog(BlogItem blogItem, int index) {
        if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
            // A likeId of "-1" means the post is not liked yet. Only then does the animation run
            // and the request go out; otherwise an "already liked" toast is shown.
            if (blogItem.likeId.equalsIgnoreCase("-1")) {
                likeButton.startLikeAnimation();
                sendLikeRequest(blogItem.blogId, BaseApplication.getCurrentUser().getUserId(), blogItem.userId, index, Integer.valueOf(blogType));
            } else {
                ToastHelper.showToast(getActivity(), getString(R.string.liked));
            }
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    public void startLocate() {
        Log.e("Ivanwu", "##startLocate##");
        if (locator == null) {
            locator = new LocationHelper(activity);
        }
        // The callback is added on every call, and both location callbacks remove it again.
        locator.addCallback(this);
        locator.requestLocation();
    }

    public void setupSignInGuide() {
        View gridView = categoryGrid;
        // The guide listener is attached only when the grid is an actual GridView and its tree
        // observer is still alive.
        if (gridView != null && gridView instanceof GridView) {
            ViewTreeObserver observer = gridView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new GuideLayoutListener(this, gridView));
            }
        }
    }

    public void refreshBlogAdapter() {
        // Makes the next good page select row 1, so the list lands just below the top after a
        // refresh.
        refreshing = true;
        blogAdapter.notifyDataSetChanged();
        ((ListView) blogList.getRefreshableView()).smoothScrollToPositionFromTop(0, 0);
    }


    public void loadMoreBlogs() {
        // The page number goes up before the request is sent. At the end of the data, the refresh
        // spinner is stopped here because no response will arrive to stop it.
        if (!noMoreData) {
            pageNumber++;
            requestBlogList();
        } else {
            blogList.onRefreshComplete();
            ToastHelper.showToast(getActivity(), getString(R.string.blog_no_more));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bannerPager != null) {
            // Sets the pager height to a 16:6 ratio of the display width, for example 1080 × 6 /
            // 16 = 405 px. bannerPager is non-null only for type 0, after onCreateView has run.
            bannerPager.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 6 / 16;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Ivanwu", "=====onActivityResult====");
        switch (requestCode) {
            case 4004://博文详情request
                // Result code 1014 replaces the row at listid and 1015 removes it. For either
                // code, data has to be non-null, and the blog_item extra has to be present before
                // anything changes.
                if (resultCode == 1014) {//update blog item from detail activity
                    int listid = data.getIntExtra("listid", -1);
                    BlogItem blogItem = (BlogItem) data.getSerializableExtra("blog_item");
                    if (blogItem != null) {
                        if (listid != -1 && blogs.size() > 0) {
                            blogs.set(listid, blogItem);
                        }
                        blogAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode == 1015) {//delete blog item from activity
                    int listid = data.getIntExtra("listid", -1);
                    BlogItem blogItem = (BlogItem) data.getSerializableExtra("blog_item");
                    if (blogItem != null) {
                        if (listid != -1) {
                            blogs.remove(listid);
                        }
                        blogAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4006://登录
                getActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for onCreate, which uses it for SessionManager and CacheManager. This relies on
        // onAttach running before onCreate.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("Ivanwu", "######onClick#####");
        switch (view.getId()) {
            case R.id.hint_tv:
                // Tapping the hint retries the fetch and swaps the hint for the spinner. The list
                // becomes visible again when a page arrives.
                requestBlogList();
                loadingBar.setVisibility(View.VISIBLE);
                blogList.setVisibility(View.GONE);
                break;
            case R.id.top_button://scrolllTOTOP
                scrollToTop();
                break;
            case R.id.login_tip_layout://登录界面
                startActivityForResult(new Intent(getActivity(), UserLoginActivity.class), 4006);
                break;
            case R.id.rank_category_dailystar://daily star
                startActivity(new Intent(getActivity(), DailyStarActivity.class));
                break;
            case R.id.rank_category_tuhao://土豪帖子
                // The second and third rank tiles need a login; the daily star tile opens without
                // one.
                if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(new Intent(getActivity(), PointsActivity.class).putExtra("points_type", 1));
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.rank_category_daren://达人帖子
                if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(new Intent(getActivity(), DarenActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance, since a missing "type" would make blogType
        // null.
        blogType = getArguments().getString("type");
        ApiClient.getInstance().addListener(this);
        if (blogType.equalsIgnoreCase(String.valueOf(1))) {
            // Only type 1 listens for login, which triggers onBundleChanged to fetch that feed.
            // onDestroy removes the same listener.
            SessionManager.getInstance(activity).addListener((SessionManager.Listener) this);
        }
        dataCache = new CacheManager(activity);
        dataManager = PetHouseApi.createOssService(getActivity());
        dataManager.addListener(this);
        // Fills the lists from cache before any view exists, so onCreateView can decide whether to
        // show the spinner or the cached rows.
        loadLocalData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again on later calls, so the views, the headers
        // and the list adapter are set up only once per instance.
        if (rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_blog, container, false);
            initViews(rootView);
            loginTipLayout.setOnClickListener(this);
            hintText.setOnClickListener(this);
            blogList.setOnItemClickListener(this);
            blogList.setEnabled(true);
            blogAdapter = new BlogListAdapter(getActivity(), blogs, blogType);
            blogAdapter.setListener(this);
            blogList.setAdapter(blogAdapter);
            blogList.setOnRefreshListener(this);

            if (blogType.equalsIgnoreCase(String.valueOf(0))) {
                // Type 0 shows the spinner when any of blogs, banners or categories is empty; the
                // other types check blogs only.
                if (blogs.isEmpty() || banners.isEmpty() || categories.isEmpty()) {
                    blogList.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (blogs.isEmpty()) {
                    blogList.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            if (blogType.equalsIgnoreCase(String.valueOf(1))) {
                // A logged-out type 1 feed shows the login tip instead of the spinner or the list.
                if (!SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    loadingBar.setVisibility(View.GONE);
                    loginTipLayout.setVisibility(View.VISIBLE);
                    blogList.setVisibility(View.GONE);
                }
            } else if (blogType.equalsIgnoreCase(String.valueOf(2))) {//rank category
                refreshRankCategories();
            }

            Logger.log("onCreateView-mType==" + blogType);
        }
        // Runs on every onCreateView call. Duplicate ticks are merged by the 4009 handler's
        // removeMessages.
        if (blogType.equalsIgnoreCase(String.valueOf(0)) && banners.size() != 0) {
            handler.sendEmptyMessageDelayed(4009, 5000L);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters every listener added in onCreate, with the session listener again only for
        // type 1.
        dataManager.removeListener(this);
        if (blogType.equalsIgnoreCase(String.valueOf(1))) {
            SessionManager.getInstance(activity).removeListener((SessionManager.Listener) this);
        }
        ApiClient.getInstance().removeListener(this);
        // This drops queued results, banner ticks and the pending OwnerRefreshTask.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d("Ivanwu", "##onItemClick##--");
        if (activity == null) return;
        adapterView.getId();
        int listId;
        // Types 0 and 2 subtract two header rows and the other types subtract one. For example,
        // position 5 on type 0 opens blogs.get(3), and positions 0 and 1 are ignored.
        if (blogType.equalsIgnoreCase(String.valueOf(0)) || blogType.equalsIgnoreCase(String.valueOf(2))) {
            if (position < 2) {
                return;
            }
            listId = position - 2;// 减去头部视图
        } else {
            if (position < 1) {
                return;
            }
            listId = position - 1;// 减去头部视图
        }
        if (listId >= 0) {
            Intent intent = new Intent();
            //点击帖子
            BlogItem blogItem = blogs.get(listId);
            if (blogItem.itemType == 0) {
                intent.setClass(activity, BlogDetailActivity.class);
                intent.putExtra("blog_item", blogItem);
                intent.putExtra("listid", listId);
                intent.putExtra("from", "blog_all");
                // The detail screen is launched through the parent fragment with request code
                // 4004, so this fragment must have a parent fragment.
                getParentFragment().startActivityForResult(intent, 4004);
            } else if (blogItem.itemType == 1) {
                intent.setClass(activity, FeedBackActivity.class);
                startActivity(intent);
            } else if (blogItem.itemType == 2) {
                intent.setClass(activity, ActivityListsActivity.class);
                intent.putExtra("blog_item", blogItem);
                intent.putExtra("listid", listId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
        // Banner ticks stop while the fragment is paused, and onResume reschedules them with a
        // fresh 5-second delay.
        if (blogType.equalsIgnoreCase(String.valueOf(0)) && banners.size() != 0) {
            handler.removeMessages(4009);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
        if (blogType.equalsIgnoreCase(String.valueOf(0)) && banners.size() != 0) {
            handler.removeMessages(4009);
            handler.sendEmptyMessageDelayed(4009, 5000L);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass after setting it, so the flag always matches the
        // stored value.
        if (getUserVisibleHint()) {
            userVisible = true;
            // Each time the fragment becomes visible, an OwnerRefreshTask is posted 500 ms later.
            // The handler exists from construction, so this can run before onCreate.
            handler.postDelayed(new OwnerRefreshTask(this), 500);
        } else {
            userVisible = false;
        }
    }

    /**
     * Shows the category grid in the type 0 header. A click is dispatched by the tapped cell's
     * position, which is kept as the container's tag.
     */
    static class CategoryAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private ArrayList<AdItem> categoryTitles;
        DisplayImageOptions imageOptions;

        public CategoryAdapter(Context context, ArrayList<AdItem> alHashMap) {
            this.categoryTitles = alHashMap;
            this.context = context;
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.menwoo_main_bg)
                    .showImageForEmptyUri(R.drawable.menwoo_main_bg)
                    .showImageOnFail(R.drawable.menwoo_main_bg)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero cells.
            return (categoryTitles == null || categoryTitles.size() == 0) ? 0 : categoryTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views keep their holder under the container id. The position tag is
            // rewritten on every bind, so a recycled cell reports its current position when
            // clicked.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shopping_category_item, null);
                holder.container = (LinearLayout) convertView.findViewById(R.id.container);
                holder.nameText = (TextView) convertView.findViewById(R.id.shopping_category_item_name);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.shopping_category_item_img);
                holder.container.setOnClickListener(this);
                convertView.setTag(R.id.container, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.container);
            }
            holder.container.setTag(position);
            AdItem item = this.categoryTitles.get(position);
            holder.nameText.setText(item.name);
            ImageLoader.getInstance().displayImage(item.imageUrl, holder.iconImage, imageOptions);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag is always the Integer set in getView. Positions 0 to 3 open a screen, with
            // only position 3 requiring a login, and any other position does nothing.
            int tag = (int) v.getTag();
            if (tag == 0) {
                startActivityChecked(new Intent(context, PetMatchActivity.class), false);
            } else if (tag == 1) {
                startActivityChecked(new Intent(context, PetAdoptActivity.class), false);
            } else if (tag == 2) {
                startActivityChecked(new Intent(context, PetLoseActivity.class), false);
            } else if (tag == 3) {
                startActivityChecked(new Intent(context, UserSiginActivity.class), true);
            }
        }

        /**
         * When a login is required and nobody is logged in, the login screen opens instead of the
         * requested one.
         */
        private void startActivityChecked(Intent intent, boolean needLogin) {
            if (needLogin) {
                if (SessionManager.getInstance(context).isLoggedIn()) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, UserLoginActivity.class));
                }
            } else {
                context.startActivity(intent);
            }
        }

        private class ViewHolder {
            public TextView nameText;
            public ImageView iconImage;
            public LinearLayout container;
        }
    }
}
