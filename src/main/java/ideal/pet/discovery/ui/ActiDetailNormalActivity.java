/*
 * Shows one activity's detail screen. A list header holds the title, dates, counts and a WebView
 * of the detail page, comments fill a pull-to-refresh list below it, and a bottom bar holds a
 * comment input with an emoji panel. onCreate either binds an ActivityItem passed in the intent or
 * fetches it by id. Background requests run through TaskExecutor, and onResult turns each response
 * into a message for ActivityHandler, which updates the views on the main thread. The handler
 * retries failed comment-page and count loads up to a limit, merges comment pages into dataList
 * (shared with CommentAdapter) and prepends newly posted comments. Leaving through back or the
 * home button returns the item and listid with result code 2000.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.JsonParser;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.discovery.ui.b.CommentAdapter;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Comment;
import ideal.pet.share.ShareHelper;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.util.Logger;
import ideal.util.ToastHelper;
import ideal.view.CircleImageView;
import ideal.view.KeyboardListenRelativeLayout;
import ideal.view.MessageDialogs;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiDetailNormalActivity extends DialogActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, PopupSelector.ItemSelectListener, ResultCallback,
        EmojiPanel.EmojiPanelListener {

    /**
     * loadingBar is the screen-level spinner shown while the detail is fetched by id; loadingView
     * sits in the list header and covers the comment list and the web page until one of them
     * finishes.
     */
    private ProgressBar loadingBar, loadingView;

    /**
     * onCreate overwrites this initial object with the "activity_item" extra, so it stays null
     * until a detail response is parsed when no extra was passed.
     */
    private ActivityItem activityItem = new ActivityItem();

    private RelativeLayout container;
    private RelativeLayout userInfoLayout;
    private CircleImageView avatar;
    private TextView nickText, titleText, otherInfoText, startTimeText,
            endTimeText, likeText, commentText, commentEmptyText, failText;

    private PullToRefreshListView listView;
    private View headerView;
    /**
     * Stays empty unless a session is logged in when bindActivityData runs.
     */
    private String userId = "";

    private FrameLayout webContainer;
    private WebView webView;

    private AlertDialog loadingDialog;

    /**
     * 1-based index of the comment page last requested. The handler reads it to decide whether a
     * result replaces the list (page 1) or is appended to it.
     */
    private int currentPage = 1;
    /**
     * Set from the "totalPage" field of a comment-list response. onPullUpToRefresh compares
     * currentPage against it to stop paging.
     */
    private int totalPages = 1;
    private int pendingCount = 0;

    /**
     * Backing list that CommentAdapter renders. It holds Comment objects and can hold one blank
     * placeholder Comment when there are no comments.
     */
    private ArrayList<Object> dataList = new ArrayList<Object>();

    private CommentAdapter adapter;

    /**
     * Counts automatic reloads after a failed comment page. It resets to 0 once the handler gives
     * up and shows failText.
     */
    private int commentRetryCount = 0;

    /**
     * Counts automatic re-sends of the browse/comment count request after a failure. It resets to
     * 0 once the handler gives up.
     */
    private int picRetryCount = 0;

    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * are handled there. It reaches the activity only through a weak reference.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    private DisplayImageOptions imageOptions;

    /**
     * Both services register this activity as a listener in onCreate and unregister it in
     * onDestroy.
     */
    PetHouseApi userManager;
    private UserApi2 dataManager;

    private LinearLayout bottomLayout;
    private KeyboardListenRelativeLayout keyboardLayout;
    EditText commentInput;
    ImageView emoticonsButton;
    LinearLayout faceContainer;
    /**
     * True while the emoji panel, rather than the soft keyboard, is the active input.
     */
    boolean emojiVisible = false;
    private EmojiPanel emojiPanel;
    /**
     * The launching intent. It is reused as the result data in onBackPressed and for the home
     * button.
     */
    private Intent intent;
    private int listId;
    /**
     * Expected values are "tip", "ad_activity" or anything else. onCreate sets it to "tip" when
     * the extra is absent, so later equalsIgnoreCase calls never see null.
     */
    private String activityType = "";

    /**
     * Queues a comment-page load for the given page. Callers set currentPage first because the
     * list handler uses it to choose between clearing the list and appending.
     */
    private void loadPage(String activityId, int page) {
        TaskExecutor.execute(new ActiDetailLoadTask(this, activityId, page));
    }

    /**
     * Fetches the full activity detail by id. It is used only when no ActivityItem came with the
     * intent. ownerId is the logged-in user id, or "" when there is none.
     */
    private void sendRequest(String activityId, String ownerId) {
        TaskExecutor.execute(new NormalDetailPostRunnable(this, activityId, ownerId));
    }

    /**
     * Posts a comment. The handler clears the input and dismisses the progress dialog on success,
     * or shows a failure toast.
     */
    private void sendCommentRequest(String activityId, String userId, String avatar, String content) {
        TaskExecutor.execute(new ActiDetailCommentTask(this, activityId, userId, avatar, content));
    }


    /**
     * Requests the browse and comment counts. The first request uses type "normal" and retries
     * after a failure use "sendpic".
     */
    private void sendPicRequest(String activityId, String type, String ownerId,
                                String starttime, String endtime) {
        TaskExecutor.execute(
                new ActiDetailBrowseTask(this, activityId, type, ownerId, starttime, endtime));
    }

    /**
     * Binds the bottom comment bar and builds the list header. The header is added before
     * bindActivityData calls setAdapter, an order that older ListView versions require.
     */
    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        commentInput = (EditText) findViewById(R.id.et_sendcomment);
        // Same view id as container, cast a second time so keyboard show/hide events can be
        // observed on it.
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.container);
        keyboardLayout.addKeyboardListener(new ActiDetailKeyboardListener(this));
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonsButton.setOnClickListener(this);
        View sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(new CommentTextWatcher(this));

        listView = (PullToRefreshListView) findViewById(R.id.RefleshLinearLayout);
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_acti_detail_normal_header,
                null);
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);

        userInfoLayout = (RelativeLayout) headerView
                .findViewById(R.id.layout_activity_userinfo);
        avatar = (CircleImageView) headerView.findViewById(R.id.user_avatar);
        nickText = (TextView) headerView.findViewById(R.id.user_nick);
        titleText = (TextView) headerView.findViewById(R.id.title);
        otherInfoText = (TextView) headerView.findViewById(R.id.other_info);
        startTimeText = (TextView) headerView.findViewById(R.id.start_time);
        endTimeText = (TextView) headerView.findViewById(R.id.end_time);
        webContainer = (FrameLayout) headerView
                .findViewById(R.id.layout_webview_container);

        likeText = (TextView) headerView.findViewById(R.id.like);
        commentText = (TextView) headerView.findViewById(R.id.comment);
        commentEmptyText = (TextView) headerView.findViewById(R.id.comment_empty);

        loadingView = (ProgressBar) headerView.findViewById(R.id.loading);
        failText = (TextView) headerView.findViewById(R.id.fail_tv);
        failText.setVisibility(View.GONE);
        // Underlines the failure text so it reads as a tappable retry link. Its click handler in
        // onClick reloads the current comment page.
        failText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loadingBar = (ProgressBar) findViewById(R.id.loadingbar);

        // activityType is non-null here because onCreate defaults it before calling this. Tips
        // hide the author block, and ad activities also hide the like count.
        if (activityType.equalsIgnoreCase("tip")) {
            userInfoLayout.setVisibility(View.GONE);
        } else if (activityType.equalsIgnoreCase("ad_activity")) {
            userInfoLayout.setVisibility(View.GONE);
            likeText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from activityItem, creates the WebView and loads the detail URL, installs a
     * new adapter over dataList and starts loading the current comment page. It runs from onCreate
     * when an item was passed, or from the handler after the detail arrives.
     */
    private void bindActivityData() {
        if (SessionManager.getInstance(this).isLoggedIn()) {
            userId = BaseApplication.userId;
        }

        if (activityItem != null) {
            titleText.setText(activityItem.title);

            // The like field shows browseCount; MESSAGE_PIC_URL refreshes it later with the server
            // value.
            likeText.setText(activityItem.browseCount + "");

            commentText.setText(activityItem.commentCount + "");

            // Both ends of the date range are formatted relative to now and joined as "start ~
            // end" in the single start-time field.
            String startTime = DateTimeUtils.formatRelativeString(
                    ActiDetailNormalActivity.this, activityItem.startTime);
            String endTime = DateTimeUtils.formatRelativeString(
                    ActiDetailNormalActivity.this, activityItem.endTime);
            startTimeText.setText(startTime + " ~ " + endTime);
            DateTimeUtils.daysFromNow(activityItem.endTime);
            avatar.setImageResource(R.drawable.official_0);
            titleText.setText(activityItem.title);

            initWebView();
            // detail holds a URL that the WebView loads. The page-finished callback then hides
            // both spinners and reveals the container.
            if (webView != null && activityItem.detail != null) webView.loadUrl(activityItem.detail);

            adapter = new CommentAdapter(this, dataList);
            listView.setAdapter(adapter);

            loadPage(activityItem.id, currentPage);
        }
    }

    /**
     * The custom layout is set on the dialog window after show(). This is because AlertDialog
     * installs its own content when it is first shown, which would replace a layout set earlier.
     * sendContent becomes the dialog's message text.
     */
    private void showProgressDialog(String sendContent) {
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView message = (TextView) window.findViewById(R.id.dialog_content);
        message.setText(sendContent);
    }

    private void setListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Rows are not clickable as a whole list, but per-row clicks still reach onItemClick
        // through the listener set above.
        listView.setClickable(false);
        failText.setOnClickListener(this);
    }

    /**
     * Runs after a comment is sent. It hides whichever input is in use: the soft keyboard when the
     * emoji panel is off, otherwise the panel itself.
     */
    private void hideEmojiPanel() {
        if (!emojiVisible) {
            hideInputManager(commentInput);
        } else {
            emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
            faceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 对话框关闭
     */
    private void dismissProgressDialog() {
        // The dialog is created in onCreate, so this guard only matters if a message arrives
        // before that.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each call adds a new WebView to the header container. JavaScript and DOM storage are enabled
     * for the detail page, and the page is laid out as a single column. Built-in zoom is set
     * twice, and the later call leaves it enabled.
     */
    private void initWebView() {
        webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.setVerticalScrollBarEnabled(false);
        webContainer.addView(webView);

        webView.setWebViewClient(new ActivityWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Sends a DEL key-down from the soft keyboard into the input, so the EditText's own key
     * handling removes the text before the cursor exactly as the keyboard backspace would.
     */
    @Override
    public void onDelete() {
        if (commentInput != null) {
            KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            commentInput.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * Inserts the emoji's name text at the cursor and moves the cursor past it. With "hi", the
     * cursor at 1 and name "[ok]", the text becomes "h[ok]i" and the cursor moves to 1+4=5.
     */
    @Override
    public void onEmojiSelected(String emojiName) {
        if (commentInput != null && emojiName != null) {
            String previousText = commentInput.getText().toString();

            StringBuilder sb = new StringBuilder(previousText);
            // getSelectionStart() returns -1 when the field has no selection, so it is clamped to
            // 0 to insert at the start.
            int start = Math.max(commentInput.getSelectionStart(), 0);
            sb.insert(start, emojiName);
            String content = sb.toString();

            commentInput.setText(content);
            commentInput.setSelection(start + emojiName.length());
        }
    }

    /**
     * Finishing a page reveals the screen and hides both spinners. An error only hides the header
     * spinner, leaving container in whatever visibility it had.
     */
    private class ActivityWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            setLoadingVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            setLoadingVisibility(View.GONE);
        }

    }

    public void setLoadingVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Detaches the WebView from the header before clearing and destroying it. The field is set to
     * null so a second call does nothing. freeMemory is only called below API 16.
     */
    public void destroyWebView() {
        if (webView != null) {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.clearHistory();
            if (Build.VERSION.SDK_INT < 16) {
                webView.freeMemory();
            }
            webView.clearCache(false);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Position 0 is the only entry in shareOptions. It opens BlogPersonalActivity for the comment
     * chosen in onItemClick, copying the comment's id, content and author into a BlogItem and
     * passing type "3".
     */
    @Override
    public void onItemSelected(int position, Bundle data) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(this, BlogPersonalActivity.class);
                BlogItem blogItem = new BlogItem();
                blogItem.blogId = selectedItem.id;
                blogItem.content = selectedItem.content;
                blogItem.userId = selectedItem.userId;
                intent.putExtra("blog_item", blogItem);
                intent.putExtra("type", String.valueOf(3));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A failure to reach the input method service is logged and ignored, so callers never have to
     * handle it.
     */
    public void hideInputManager(View v) {
        try {
            InputMethodManager inputManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("Jdoe", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * This toggles the keyboard rather than forcing it open, so if the keyboard is already visible
     * the call hides it.
     */
    public void showInputManager(View v) {
        try {
            commentInput.setFocusable(true);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInputFromWindow(v.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("Jdoe", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Returns the list position and the item, including counts updated on this screen, with result
     * code 2000 so the caller can refresh that row. The home button does the same thing.
     */
    @Override
    public void onBackPressed() {
        intent.putExtra("listid", listId);
        intent.putExtra("activity_item", activityItem);
        setResult(2000, intent);
        this.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Every click needs a logged-in session; otherwise the login screen opens instead. The emoji
     * button swaps between the panel and the keyboard, send posts non-blank text, and the failure
     * link reloads the current comment page.
     */
    @Override
    public void onClick(View arg0) {
        if (SessionManager.getInstance(this).isLoggedIn()) {
            switch (arg0.getId()) {
                case R.id.iv_emoticons_normal:
                    // 判断是否有自定义表情底板，没有则进行创建
                    if (emojiPanel == null) {
                        emojiPanel = new EmojiPanel(this, faceContainer);
                        emojiPanel.setListener(this);
                    }
                    if (emojiVisible) {
                        emojiVisible = false;
                        emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                        faceContainer.setVisibility(View.GONE);
                        showInputManager(commentInput);
                    } else {
                        emojiVisible = true;
                        emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
                        faceContainer.setVisibility(View.VISIBLE);
                        hideInputManager(commentInput);
                    }
                    break;
                case R.id.btn_send:
                    if (commentInput != null) {
                        // Kept in a field so the text outlives this click while the post request
                        // runs.
                        commentContent = commentInput.getText().toString();
                        // Text made only of whitespace, such as "   ", counts as blank and sends
                        // nothing.
                        if (!TextUtils.isEmpty(commentContent) &&
                                !commentContent.trim().isEmpty()) {
                            showProgressDialog(getString(R.string.sending));
                            // The comment is posted with the fixed avatar "official_0", the same
                            // drawable the header uses for the author.
                            sendCommentRequest(activityItem.id, BaseApplication.userId,
                                    "official_0", commentContent);
                            hideEmojiPanel();
                        }
                    }
                    break;
                case R.id.fail_tv:
                    // Reloads the same page that failed and swaps the link back for the spinner.
                    // commentRetryCount was already reset when the link appeared.
                    loadPage(activityItem.id, currentPage);
                    loadingView.setVisibility(View.VISIBLE);
                    failText.setVisibility(View.GONE);
                    break;
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The order matters: activityType must be read before initViews, which hides header parts by
     * type, and the views must exist before bindActivityData or the detail request can update
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acti_detail_normal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Both services deliver results to onResult through this listener until onDestroy removes
        // it.
        userManager = PetHouseApi.createOssService(this);
        userManager.addListener(this);
        dataManager = UserApi2.createOssService(this);
        dataManager.addListener(this);

        // Avatar images fall back to default_avatar while loading, for an empty URI and on
        // failure. They are cached on disk only and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCancelable(false);

        intent = getIntent();
        // The cast yields null when the extra is absent, which sends onCreate down the fetch-by-id
        // path below.
        final Serializable serializable = getIntent().getSerializableExtra("activity_item");
        activityItem = (ActivityItem) serializable;
        listId = intent.getIntExtra("listid", 0);
        activityType = intent.getStringExtra("activity_type");
        // Tips get a fixed title string, and an ad activity takes its title from the item when one
        // was passed.
        if (activityType != null) {
            if (activityType.equalsIgnoreCase("tip")) {
                setTitle(R.string.title_menwoo_tips);
            } else if (activityType.equalsIgnoreCase("ad_activity") && activityItem != null) {
                setTitle(activityItem.title);
            }
        } else activityType = "tip";

        initViews();

        setListeners();

        if (activityItem != null) {
            bindActivityData();
            // Message 2 requests the browse and comment counts about 10 ms after binding, from the
            // handler.
            handler.sendEmptyMessageDelayed(2, 10);
        } else {
            // With no item yet, the list is hidden behind the screen spinner until
            // MESSAGE_RECEIVED_DETAIL binds the parsed item or MESSAGE_FAIL_DETAIL shows the
            // failure view.
            loadingBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            String activityId = intent.getStringExtra("activity_id");
            Logger.debug("activity_id=" + activityId);
            Logger.debug("BaseApplication.USER_ID=" + BaseApplication.userId);

            // Without an "activity_id" extra nothing is requested, and the screen spinner stays
            // visible.
            if (activityId != null)
                sendRequest(activityId, BaseApplication.userId == null ? ""
                        : BaseApplication.userId);
        }

        Analytics.onEvent(this, "activity_DetailNormal");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Unregisters the listeners so results that arrive after destruction are not routed here. It
     * also drops every pending handler message, including queued retries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        userManager.removeListener(this);
        dataManager.removeListener(this);
        destroyWebView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by onItemClick and read by onItemSelected when the popup entry is chosen.
     */
    private Comment selectedItem;

    /**
     * Positions 0 and 1 are header rows, so data rows start at 2; a tap at position 2 selects
     * dataList[0]. The tap opens the popup built from shareOptions.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position >= 2) {
            selectedItem = (Comment) dataList.get(position - 2);
            shareHelper.show(this, shareOptions, this);
        }
    }

    /**
     * Its single entry is index 0, the case handled in onItemSelected.
     */
    String[] shareOptions = new String[]{"查看资料"};

    private PopupSelector shareHelper = new PopupSelector();

    /**
     * Home finishes the screen with the same result as onBackPressed. Share builds its title from
     * the type: the activity title string by default, the tips title for "tip", and the item's own
     * title for "ad_activity".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            intent.putExtra("listid", listId);
            intent.putExtra("activity_item", activityItem);
            setResult(2000, intent);
            this.finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (itemId == R.id.share) {
            if (activityItem != null) {
                ShareHelper shareHelper = new ShareHelper(this);
                String title = getString(R.string.share_activity_title);
                if (activityType.equalsIgnoreCase("tip")) {
                    title = getString(R.string.share_tips_title);
                } else if (activityType.equalsIgnoreCase("ad_activity")) {
                    title = activityItem.title;
                }
                shareHelper.setShareContent(title, activityItem.title,
                        activityItem.textDetail, "http://petapp.example/web/activity/detail.php?activity_id=" + activityItem.id);
                shareHelper.showShareDialog();
            }
        }
        return super.onOptionsItemSelected(item);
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

    /**
     * Last text sent through the send button.
     */
    private String commentContent = "";
    /**
     * Each branch parses the raw JSON in taskHolder.name and posts a message for the handler. A
     * null holder, a non-zero errorcode or a JSONException becomes that branch's failure message,
     * so the handler can retry or show an error.
     */
    @Override
    public void onResult(int requestCode, TaskHolder taskHolder) {
        switch (requestCode) {
            // 获取浏览数和评论数
            case 1768:
                // Browse and comment counts. content is itself a JSON string holding browse_num,
                // commentnum and person_num. All three must be non-negative, or the failure path
                // and its retry run instead.
                if (taskHolder == null) {
                    handler.sendEmptyMessage(MESSAGE_PIC_URL_FAIL);
                } else {
                    try {
                        JSONObject jobj = new JSONObject(taskHolder.name);
                        if (jobj.getInt("errorcode") == 0) {
                            String content = jobj.getString("content");
                            Logger.debug("kelo-blog-from_activity-content=" + content);
                            // An empty content string posts no message at all, so neither the
                            // counts refresh nor a retry follows.
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject contentObject = new JSONObject(content);
                                activityItem.browseCount = contentObject.getInt("browse_num");
                                activityItem.commentCount = contentObject.getInt("commentnum");
                                activityItem.personCount = contentObject.getInt("person_num");
                                if (activityItem.browseCount >= 0 && activityItem.commentCount >= 0 && activityItem.personCount >= 0)
                                    handler.sendEmptyMessage(MESSAGE_PIC_URL);
                                else
                                    handler.sendEmptyMessage(MESSAGE_PIC_URL_FAIL);
                            }
                        } else {
                            handler.sendEmptyMessage(MESSAGE_PIC_URL_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MESSAGE_PIC_URL_FAIL);
                    }
                }
                break;
            // 获取评论列表
            case 1757:
                // Comment-list page. The parsed comments travel in msg.obj, and the total comment
                // count travels in arg1.
                if (taskHolder == null) {
                    handler.sendEmptyMessage(MESSAGE_FAIL_ACTIVITY_COMMENT);
                } else {
                    try {
                        JSONObject jobj = new JSONObject(taskHolder.name);
                        if (jobj.getString("errorcode").equalsIgnoreCase("0")) {
                            String content = jobj.getString("content");
                            if (!TextUtils.isEmpty(content)) {
                                ArrayList<Comment> items = JsonParser.parseCommentList(content);
                                if (items != null) {
                                    Message msg = handler.obtainMessage(MESSAGE_ACTIVITY_COMMENT_LIST);
                                    msg.obj = items;
                                    // If either "count" or "totalPage" is missing, arg1 ends up
                                    // -1, even when count was read first. The handler then falls
                                    // back to the size of the page.
                                    try {
                                        msg.arg1 = jobj.getInt("count");
                                        totalPages = jobj.getInt("totalPage");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        msg.arg1 = -1;
                                    }
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(MESSAGE_FAIL_ACTIVITY_COMMENT);
                                }
                            } else {
                                handler.sendEmptyMessage(MESSAGE_FAIL_ACTIVITY_COMMENT);
                            }
                        } else {
                            handler.sendEmptyMessage(MESSAGE_FAIL_ACTIVITY_COMMENT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MESSAGE_FAIL_ACTIVITY_COMMENT);
                    }
                }
                break;
            // 活动评论
            case 1758:
                // Result of posting a comment. The raw "taskstatus" string and the parsed comment
                // go to the handler in a Bundle. A missing taskstatus or content key throws and is
                // reported as a send failure.
                if (taskHolder == null) {
                    handler.sendEmptyMessage(MESSAGE_SEND_ACTIVITY_COMMENT_FAIL);
                } else {
                    try {
                        JSONObject jobj = new JSONObject(taskHolder.name);
                        if (jobj.getString("errorcode").equalsIgnoreCase("0")) {
                            Message message = handler.obtainMessage(MESSAGE_SEND_ACTIVITY_COMMENT_SUCCESS);
                            Bundle data = new Bundle();
                            data.putString("taskstatus", jobj.getString("taskstatus"));
                            data.putSerializable("commentItem", JsonParser.parseCommentInfo(jobj.getString("content")));
                            message.setData(data);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(MESSAGE_SEND_ACTIVITY_COMMENT_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MESSAGE_SEND_ACTIVITY_COMMENT_FAIL);
                    }
                }
                break;
            // 获得单条活动信息
            case 1765:
                // Activity detail fetched by id. The raw string is forwarded and parsed in the
                // handler.
                if (taskHolder == null) {
                    handler.sendEmptyMessage(MESSAGE_FAIL_DETAIL);
                } else {
                    Message message = handler.obtainMessage(MESSAGE_RECEIVED_DETAIL);
                    message.obj = taskHolder.name;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    /**
     * Resets to page 1, which makes the list handler clear dataList before adding the fresh page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        currentPage = 1;
        loadPage(activityItem.id, currentPage);
    }

    /**
     * With currentPage 3 and totalPages 3 this only shows the last-page toast. With currentPage 2
     * it moves to page 3 and loads it.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (currentPage >= totalPages) {
            handler.sendEmptyMessage(MESSAGE_NO_MORE_DATA);
        } else {
            currentPage++;
            loadPage(activityItem.id, currentPage);
        }
    }

    /**
     * These are the handler message codes. Code 2 is handled too but has no constant.
     */
    private static final int MESSAGE_ACTIVITY_COMMENT_LIST = 1002;
    private static final int MESSAGE_FAIL_ACTIVITY_COMMENT = 1003;
    private static final int MESSAGE_SEND_ACTIVITY_COMMENT_SUCCESS = 1004;
    private static final int MESSAGE_SEND_ACTIVITY_COMMENT_FAIL = 1005;
    private static final int MESSAGE_PIC_URL = 1012;
    private static final int MESSAGE_PIC_URL_FAIL = 1013;
    private static final int MESSAGE_FAIL_DETAIL = 1014;
    private static final int MESSAGE_RECEIVED_DETAIL = 1015;
    private static final int MESSAGE_NO_MORE_DATA = 1016;

    /**
     * Applies every response to the activity on the main thread. Each case calls activityRef.get()
     * again, so all work stops once the activity has been collected.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<ActiDetailNormalActivity> activityRef;

        public ActivityHandler(ActiDetailNormalActivity activity) {
            activityRef = new WeakReference<ActiDetailNormalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Reloads the same page until the counter passes 4. From 0, failures raise it
                    // to 5 through five reloads, and the next failure resets it and shows the
                    // retry link instead of the spinner.
                    case MESSAGE_FAIL_ACTIVITY_COMMENT:
                        if (activityRef.get().commentRetryCount > 4) {
                            activityRef.get().commentRetryCount = 0;
                            activityRef.get().loadingView.setVisibility(View.GONE);
                            activityRef.get().failText.setVisibility(View.VISIBLE);
                            return;
                        }
                        activityRef.get().loadPage(
                                activityRef.get().activityItem.id, activityRef.get().currentPage);
                        activityRef.get().commentRetryCount++;
                        break;
                    // Closes the sending dialog and shows a failure toast; the typed text stays in
                    // the input for another try.
                    case MESSAGE_SEND_ACTIVITY_COMMENT_FAIL:
                        activityRef.get().dismissProgressDialog();
                        ToastHelper.showToast(activityRef.get(),
                                activityRef.get().getString(R.string.sendfail));
                        break;
                    // Merges one page of comments and syncs every count display: the header
                    // comment count, the adapter's count and the refresh state.
                    case MESSAGE_ACTIVITY_COMMENT_LIST:
                        @SuppressWarnings("unchecked")
                        ArrayList<Comment> items = (ArrayList<Comment>) msg.obj;

                        if (items != null) {
                            // Page 1 replaces the list and later pages append to it. commentCount
                            // becomes the total from arg1, or the size of this page when arg1 is -1.
                            if (activityRef.get().currentPage == 1)
                                activityRef.get().dataList.clear();
                            activityRef.get().dataList.addAll(items);
                            activityRef.get().activityItem.commentCount = msg.arg1 >= 0 ? msg.arg1 : items.size();

                            activityRef.get().loadingView.setVisibility(View.GONE);
                            activityRef.get().failText.setVisibility(View.GONE);

                            // When the server reports zero comments, a blank placeholder row is
                            // added once, so the adapter has a row to draw under the empty-text
                            // label.
                            if (activityRef.get().activityItem.commentCount == 0) {
                                // placeholder row for the empty comment list
                                if (activityRef.get().dataList.size() == 0) {
                                    Comment item = new Comment();
                                    activityRef.get().dataList.add(item);
                                }
                                activityRef.get().commentEmptyText.setVisibility(View.VISIBLE);
                            } else
                                activityRef.get().commentEmptyText.setVisibility(View.GONE);

                            activityRef.get().adapter.setCommentCount(activityRef.get().activityItem.commentCount);
                            activityRef.get().adapter.notifyDataSetChanged();
                            activityRef.get().commentText.setText(activityRef.get().activityItem.commentCount + "");
                            // Ends the pull animation whether this page came from a pull, the
                            // initial load or a retry.
                            activityRef.get().listView.onRefreshComplete();
                        }
                        break;
                    // Clears the input and dismisses the dialog before reporting the result. The
                    // new comment also removes the empty-comments label.
                    case MESSAGE_SEND_ACTIVITY_COMMENT_SUCCESS:
                        activityRef.get().commentInput.setText("");
                        activityRef.get().dismissProgressDialog();

                        Bundle data = msg.getData();
                        activityRef.get().commentEmptyText.setVisibility(View.GONE);

                        Comment commentInfo =
                                (Comment) data.getSerializable("commentItem");
                        if (commentInfo != null) {
                            // The new comment goes to the top of the list, and the count goes up by
                            // one (dataList may hold the blank placeholder row of an empty list).
                            activityRef.get().dataList.add(0, commentInfo);
                            activityRef.get().activityItem.commentCount++;

                            activityRef.get().adapter.setCommentCount(activityRef.get().activityItem.commentCount);
                            activityRef.get().adapter.notifyDataSetChanged();
                        }
                        activityRef.get().commentText.setText(activityRef.get().activityItem.commentCount + "");

                        // taskstatus says whether the comment completed a reward task. Only
                        // errorcode 0 shows points, and any other or unparsable status falls back
                        // to the plain success toast.
                        String taskstatus = data.getString("taskstatus");
                        Logger.debug("taskstatus=" + taskstatus);
                        if (taskstatus != null) {
                            try {
                                JSONObject jobj = new JSONObject(taskstatus);
                                if (jobj.getInt("errorcode") == 0) {
                                    String points = jobj.getString("points");
                                    String title = activityRef.get().getString(R.string.finish_newbietask_comment);
                                    // Without task_type, the points are shown in a value dialog
                                    // with the newbie-comment title. The return ends handling
                                    // here, just as break would.
                                    if (!jobj.has("task_type")) {
                                        MessageDialogs.showValueDialog(activityRef.get(),
                                                title, points,
                                                activityRef.get().getString(R.string.finish_newbietask_comment), 0);
                                        return;
                                    }
                                    // Task type "256" shows the comment-task toast and "512" the
                                    // praise-task toast, both with the points. Any other type gets
                                    // the value dialog.
                                    if (jobj.getString("task_type").equals("256")) {
                                        title = activityRef.get().getString(R.string.finish_commenttask);
                                        MessageDialogs.showToast(activityRef.get(), title, points);
                                    } else if (jobj.getString("task_type").equals("512")) {
                                        title = activityRef.get().getString(R.string.finish_parisetask);
                                        MessageDialogs.showToast(activityRef.get(), title, points);
                                    } else {
                                        MessageDialogs.showValueDialog(activityRef.get(),
                                                title, points,
                                                activityRef.get().getString(R.string.finish_newbietask_comment), 0);
                                    }
                                } else {
                                    ToastHelper.showToast(activityRef.get(),
                                            activityRef.get().getString(R.string.sendsucc));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.showToast(activityRef.get(),
                                        activityRef.get().getString(R.string.sendsucc));
                            }
                        } else {
                            ToastHelper.showToast(activityRef.get(),
                                    activityRef.get().getString(R.string.sendsucc));
                        }
                        break;
                    // Counts were already written into activityItem by onResult; this only copies
                    // them into the header fields.
                    case MESSAGE_PIC_URL:
                        activityRef.get().likeText.setText(activityRef.get().activityItem.browseCount + "");
                        activityRef.get().commentText.setText(activityRef.get().activityItem.commentCount + "");
                        break;
                    // Re-sends the count request until the counter passes 4, then resets it and
                    // stops without telling the user. A retry passes the item's label as the owner
                    // argument.
                    case MESSAGE_PIC_URL_FAIL:
                        if (activityRef.get().picRetryCount > 4) {
                            activityRef.get().picRetryCount = 0;
                            break;
                        }
                        if (activityRef.get().activityItem != null) {
                            activityRef.get().sendPicRequest(
                                    activityRef.get().activityItem.id, "sendpic",
                                    activityRef.get().activityItem.label,
                                    activityRef.get().activityItem.startTime,
                                    activityRef.get().activityItem.endTime);
                        }
                        activityRef.get().picRetryCount++;
                        break;
                    // Hides the screen spinner and shows the loading_fail view. No retry is
                    // scheduled for a failed detail fetch.
                    case MESSAGE_FAIL_DETAIL:
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().findViewById(R.id.loading_fail).setVisibility(View.VISIBLE);
                        break;
                    // Parses the detail and, on success, swaps in the new item, shows the list,
                    // binds the header and asks for counts with message 2. If parsing returns
                    // null, nothing changes and the spinner keeps showing.
                    case MESSAGE_RECEIVED_DETAIL: {
                        String object = (String) msg.obj;
                        try {
                            JSONObject jobject = new JSONObject(object);
                            // This local shadows the activity's field until it is assigned to it
                            // below.
                            ActivityItem activityItem = JsonParser.parseActivityDetail(jobject);
                            if (activityItem != null) {
                                activityRef.get().activityItem = activityItem;
                                activityRef.get().loadingBar.setVisibility(View.GONE);
                                activityRef.get().listView.setVisibility(View.VISIBLE);
                                activityRef.get().bindActivityData();
                                sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            this.sendEmptyMessage(MESSAGE_FAIL_DETAIL);
                        }
                        break;
                    }
                    case MESSAGE_NO_MORE_DATA:
                        ToastHelper.showToast(activityRef.get(),
                                activityRef.get().getString(R.string.last_page));
                        activityRef.get().listView.onRefreshComplete();
                        break;
                    // Initial count request with type "normal". It is queued after binding,
                    // whether the item came from the intent or from a fetched detail.
                    case 2: {
                        if (activityRef.get().activityItem != null) {
                            ActivityItem activityItem = activityRef.get().activityItem;
                            activityRef.get().sendPicRequest(
                                    activityItem.id, "normal", activityItem.label,
                                    activityItem.startTime, activityItem.endTime);
                        }
                        break;
                    }
                }
            }
        }

    }
}
