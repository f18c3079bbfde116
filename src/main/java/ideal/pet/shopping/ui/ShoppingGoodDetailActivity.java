/*
 * Shows one shop good in a three-tab pager after loading its details in the background. onCreate
 * reads the good id and the newbie flag from the intent and sets up the image loader, and
 * onPostCreate registers with ShopApi and runs GoodDetailTask. A reply reaches onResult, which
 * posts it to ResultHandler, and the handler parses it and calls showGood. showGood builds the
 * pager adapter once, and its fragments read the stored good, so good must be set before any page
 * is created. A failed load shows a tappable text that repeats the request.
 */
package ideal.pet.shopping.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ShopApi;
import com.welvaNex.model2.GoodDetail;
import com.welvaNex.parser.ResponseParser;
import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.async.task.cache.ImageCacheParams;
import ideal.pet.async.task.ImageDisplayer;
import ideal.pet.share.ShareHelper;

import java.lang.ref.WeakReference;

public class ShoppingGoodDetailActivity extends DialogActivity implements View.OnClickListener, ResultCallback
{
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    /**
     * Created lazily in showGood, and only after good holds a non-null value, so getItem never
     * runs before the good is known.
     */
    private GoodPagerAdapter pagerAdapter;
    /**
     * The three page fragments are built once by the adapter and kept in these fields. Their
     * arguments are fixed when each is first created, and later calls to showGood reuse them.
     */
    private GoodDetailFragment goodFragment;
    private WebViewFragment detailFragment;
    private CommentListFragment commentFragment;
    private TabLayout tabLayout;
    private ProgressBar loadingBar;
    private TextView loadingText;
    /**
     * Last parsed good. It stays null until a load succeeds, which is why the share action checks
     * it.
     */
    private GoodDetail good;
    private String goodId;

    private int loadState = 0;

    private ImageDisplayer imageDisplayer;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which for an activity is the main thread. Results are therefore applied to the
     * views on that thread.
     */
    private ResultHandler handler = new ResultHandler(this);
    /**
     * Read from the intent and passed only to the first page's fragment.
     */
    private boolean isNewbie = false;

    /**
     * Display width in pixels, given to the image loader to size images.
     */
    private int screenWidth;

    /**
     * A null good shows the failure text and hides the pager. Otherwise it hides the text, shows
     * the pager, stores the good and goes to the first page.
     */
    private void showGood(GoodDetail good)
    {
        if(good != null) {
            loadingText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            this.good = good;
            // The adapter and the tab binding are set up only on the first successful load. Later
            // loads just move back to page 0.
            if(pagerAdapter == null) {
                pagerAdapter = new GoodPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }
            viewPager.setCurrentItem(0);
        } else {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.loading_main_data_fail_hint);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * userId is null for a guest session. The request runs through TaskExecutor, so this method
     * returns before the data arrives.
     */
    private void loadGoodData(final String goodId, String userId) {
        TaskExecutor.execute(new GoodDetailTask(this,goodId, userId));
    }

    private void initViews() {
        loadingText = (TextView)findViewById(R.id.loading_tv);
        loadingText.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    public ImageDisplayer getImageLoader() {
        return imageDisplayer;
    }

    /**
     * Can be called off the main thread, so it only forwards to the handler. Only code 3404 is
     * handled and others are ignored. A null holder counts as failure; otherwise the holder's name
     * field carries the raw response text, which is parsed later.
     */
    @Override
    public void onResult(int code, TaskHolder result){
        switch(code) {
            case 3404:
                if(result == null) {
                    handler.sendEmptyMessage(ResultHandler.LOAD_DATA_FAIL);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = ResultHandler.LOAD_DATA_SUCCESS;
                    msg.obj = result.name;
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Tapping the failure text shows the loading hint and repeats the request, using the same
     * logged-in rule for the user id as the first load.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.loading_tv:
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.loading_main_data_hint);
                loadGoodData(goodId, SessionManager.getInstance(this).isLoggedIn() ? BaseApplication.userId : null);
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished activity alive. If
     * the activity has been collected, the message is dropped.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<ShoppingGoodDetailActivity> activityRef;
        private static final int LOAD_DATA_SUCCESS = 2001;
        private static final int LOAD_DATA_FAIL = 2002;

        public ResultHandler(ShoppingGoodDetailActivity activity) {
            activityRef = new WeakReference<ShoppingGoodDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(activityRef.get() != null) {
                switch(msg.what) {
                    case LOAD_DATA_SUCCESS:
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        // Parsing runs here, on the handler's thread. If it returns null, only the
                        // progress bar is hidden and the rest of the screen is left as it was.
                        GoodDetail good = ResponseParser.parseGoodsDetail((String)msg.obj);
                        if(good != null) {
                            activityRef.get().showGood(good);
                        }
                        break;
                    case LOAD_DATA_FAIL:
                        activityRef.get().loadingText.setVisibility(View.VISIBLE);
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().loadingText.setText(R.string.loading_main_data_fail_hint);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.shopping_good_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The default display's width sets the image size for the loader created below.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // Thumbnails use a cache named goods_thumbs with its memory share set to 0.25. It is
        // attached through the fragment manager.
        ImageCacheParams cacheParams = new ImageCacheParams(this, "goods_thumbs");
        cacheParams.setMemCacheSizePercent(0.25F);
        screenWidth = w;
        imageDisplayer = new ImageDisplayer(this, screenWidth);
        imageDisplayer.setLoadingImage(R.drawable.image_loading1);
        imageDisplayer.addImageCache(getSupportFragmentManager(), cacheParams);
        imageDisplayer.setImageFadeIn(false);

        // Both extras are read before initViews. A missing GOOD_ID leaves goodId null, and it is
        // passed to the request as is.
        isNewbie = getIntent().getBooleanExtra("is_newbie", false);
        goodId = getIntent().getStringExtra("GOOD_ID");
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the image cache that was attached in onCreate.
        imageDisplayer.closeCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch(menu.getItemId()) {
            case R.id.share:
                // The event is logged on every tap of share, even before a good has loaded. The
                // dialog opens only once good is set.
                Analytics.onEvent(this, "share_good");
                if(good != null) {
                    ShareHelper share = new ShareHelper(this);
                    // The shared link is built from the good's id. The title comes from a string
                    // resource, and the name and image come from the good.
                    String url = "http://shop.example/mobile/goods.php?id="+good.goodsId;
                    share.setShareContent(getString(R.string.mengwo_title), good.goodsName, good.goodsImg, url);
                    share.showShareDialog();
                }
                break;
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving ShopApi results while paused. Image work is paused and the cache
        // flushed, and onResume undoes the pause.
        ShopApi.getInstance().removeListener(this);
        Analytics.onPause(this);
        imageDisplayer.setExitTasksEarly(false);
        imageDisplayer.setPauseWork(true);
        imageDisplayer.flushCache();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the views and goodId are set. The user id is sent
        // only for a logged-in session, otherwise null. The screen listens before the load
        // starts, so a reply that comes before onResume is not lost.
        ShopApi.getInstance().addListener(this);
        loadGoodData(goodId, SessionManager.getInstance(this).isLoggedIn() ? BaseApplication.userId : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // Paired with removeListener in onPause, so after the first load this activity is
        // registered with ShopApi only while it is resumed.
        ShopApi.getInstance().addListener(this);
        imageDisplayer.setPauseWork(false);
    }

    /**
     * Always has three pages: 0 is the good overview, 1 is a web view of goodsDescUrl, and 2 is
     * the comment list for goodsId.
     */
    private class GoodPagerAdapter extends FragmentStatePagerAdapter {
        public GoodPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is created only when its field is still null. Arguments are
            // added only when good is non-null, which holds because the adapter exists only after
            // a good is shown.
            Fragment fragment = null;
            if(position==0) {
                if(goodFragment == null) {
                    goodFragment = GoodDetailFragment.newInstance(good, isNewbie);
                }
                fragment = goodFragment;
            } else if(position == 1) {
                if(detailFragment == null) {
                    detailFragment = new WebViewFragment();
                    if(good != null) {
                        Bundle args = new Bundle();
                        args.putString("web_url", good.goodsDescUrl);
                        detailFragment.setArguments(args);
                    }
                }
                fragment = detailFragment;
            } else {
                if(commentFragment == null) {
                    commentFragment = new CommentListFragment();
                    if(good != null) {
                        Bundle args = new Bundle();
                        args.putString("GOOD_ID", good.goodsId);
                        commentFragment.setArguments(args);
                    }
                }
                fragment = commentFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the good label and 1 the detail label. Any other position gets the
            // comment label.
            return (position == 0 ? getString(R.string.goods_good_label)
                    : (position == 1 ? getString(R.string.goods_detail_label) : getString(R.string.goods_comment_label)));
        }
    }
}
