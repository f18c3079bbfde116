/*
 * Shows one user's profile: a header with background, avatar, level, fan and follow counts and a
 * follow button, above a pull-to-refresh list whose adapter switches between three tab views.
 * Loading runs through TaskExecutor tasks and API objects that answer through onResult, which only
 * parses the JSON response and posts a message code. PersonalHandler applies those messages on the
 * main thread, updating the paging, retry and follow fields that both halves share. On the
 * viewer's own profile the background can be replaced: pick an image, crop it to 5:4, upload it in
 * two parts, then register the new name. onCreate runs initViews before initData, because initData
 * uses the views and starts the first requests.
 */
package ideal.pet.discovery.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.adapter.PersonalAdapter;
import ideal.pet.api.AppUtil;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.api.JsonParser;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.model.PetInfo;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Details;
import ideal.pet.model2.LikesItem;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.UserInfo;
import ideal.pet.personal.ui.UserLevel;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;
import ideal.view.CircleImageView;
import ideal.view.LikeButton.LikeButton;
import ideal.view.MessageDialogs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for tabs, clicks, scrolling, list rows, pull-to-refresh,
 * adapter events, the popup menu and API results, so each callback below is wired to `this` in
 * initData.
 */
public class BlogPersonalActivity extends DialogActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, PersonalAdapter.OnPageListener, PersonalAdapter.OnSelectionListener, PersonalAdapter.OnBlogPicClickListener, PopupSelector.ItemSelectListener, ResultCallback {

  /**
   * Message codes passed from onResult to PersonalHandler. handleMessage switches on them, so
   * every value must stay distinct.
   */
  private static final int LOAD_USER_INFO_OK = 1009;
  private static final int LOAD_USER_INFO_FAIL = 1010;
  private static final int LIKE_BUTTON_COMMENT_OK = 1011;
  private static final int LIKE_BUTTON_COMMENT_FAIL = 1012;
  private static final int CONCERN_USER_OK = 1004;
  private static final int CONCERN_USER_FAIL = 1005;
  private static final int DELETE_CONCERN_OK = 1006;
  private static final int DELETE_CONCERN_FAIL = 1007;
  /**
   * Used as the request code for BlogDetailActivity in onPicClick and onItemClick, not as a
   * handler message.
   */
  private static final int SHOWBIGPIC = 1008;
  private static final int GET_BLOG_SUCCEED = 1002;
  private static final int GET_BLOG_FAIL = 1003;
  private static final int UPDATE_USER_BG_OK = 1015;
  private static final int UPDATE_USER_BG_FAIL = 1016;
  private static final int GET_FOOTPRINT_OK = 1017;
  private static final int GET_FOOTPRINT_FAIL = 1018;
  private static final int NO_MORE_DATA = 1019;
  private static final int GET_BLOG_COMMENTS_OK = 4108;
  private static final int GET_COMMENTS_FAIL = 4109;
  /**
   * This and the next field, plus blogRequest, are registered in initData and all report to
   * onResult. onDestroy unregisters them.
   */
  UserApi2 blogManager;
  FosterPetFetcher blogEventBus;
  private TabLayout tabLayout;
  private Toolbar toolbar;
  private ImageView userBgView;
  private ImageView userLevelView;
  private CircleImageView avatarView;
  private TextView nickView;
  private TextView fanNumView;
  private TextView concernNumView;
  private Button concernButton;
  private LikeButton likeButton;
  private TextView chatButton;
  private View headerView;
  private PullToRefreshListView pullRefreshList;
  private PersonalAdapter blogAdapter;
  private DisplayImageOptions avatarOptions;
  private DisplayImageOptions userBgOptions;
  private AlertDialog loadingDialog;
  private BlogItem blogItem;
  private OtherUserInfo userInfo;
  private Details footprintItem;
  private ProgressBar loadingBar = null;
  private TextView emptyView = null;
  private TextView failView = null;
  /**
   * Posts shown on tab 0. They are handed to the adapter in initData, and every change to them is
   * followed by notifyDataSetChanged.
   */
  public ArrayList<BlogItem> blogs = new ArrayList<BlogItem>();
  public ArrayList<PetInfo> blogComments = new ArrayList<PetInfo>();
  /**
   * Shared retry counter for user-info and post-page failures, reset on success. With the test `>
   * 4`, failures at counts 0 to 4 retry, so the sixth failure in a row gives up and shows
   * failView.
   */
  private int retryCount = 0;
  /**
   * One-based page index. Pull-down resets it to 1, and pull-up increments it before the request.
   */
  private int pageNo = 1;
  /**
   * Set when a page returns fewer than 15 posts. After that, pull-up only shows the "no more"
   * toast.
   */
  private boolean noMoreData = false;
  /**
   * Set by pull-down so that GET_BLOG_SUCCEED clears the old list before appending page 1.
   */
  private boolean refreshing = false;
  private boolean loadedOnce = false;
  /**
   * Whether the viewer follows this profile. onClick uses it to choose between unfollowing and
   * following.
   */
  private boolean concerned = false;
  /**
   * Tells the failView retry whether to reload the user info or the post page.
   */
  private boolean userInfoLoaded = false;
  /**
   * Parsed from the server's fan count, then adjusted by ±1 locally after follow or unfollow
   * without refetching.
   */
  private int fanCount = 0;
  private int currentTab = 0;
  private File cameraFile;
  /**
   * File the crop activity writes to, set by createCropImageUri. It is uploaded after a successful
   * crop (request 1021).
   */
  private String cameraPath;
  /**
   * Token generated in uploadAvatar, used as the server name of the new background, both when
   * registering it and when displaying it.
   */
  private String uploadPath;
  /**
   * Counts successful upload callbacks for the current background. Registration starts only when
   * it reaches 2.
   */
  private int uploadedParts;
  PetHouseApi blogRequest;
  /**
   * One-entry menu shown when the owner taps the background. onItemSelected handles its index 0.
   */
  String[] bgMenuItems = new String[] { "更换背景图片" };
  private PopupSelector popupSelector = new PopupSelector();
  /**
   * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
   */
  private PersonalHandler handler = new PersonalHandler(this);

  /**
   * Adds a GuideBubbleLayoutListener to the anchor's tree observer. It does nothing for a null
   * anchor or an observer that is no longer alive.
   */
  private void addLayoutListener(final Context context, final View anchor) {
    if (anchor != null) {
      ViewTreeObserver vto = anchor.getViewTreeObserver();
      if (vto.isAlive()) {
        vto.addOnGlobalLayoutListener(new GuideBubbleLayoutListener(this, anchor));
      }
    }
  }

  /**
   * When login is required and the session is not logged in, the login screen opens instead and
   * the given intent is not started.
   */
  private void startActivityMaybeLogin(Intent intent, boolean startlogin) {
    if (startlogin) {
      if (SessionManager.getInstance(this).isLoggedIn()) {
        this.startActivity(intent);
      } else {
        startActivity(new Intent(this, UserLoginActivity.class));
      }
    } else {
      this.startActivity(intent);
    }
  }

  /**
   * Sends a view command to the post's author, only when the author is not the current user. The
   * sender's details come from the current user.
   */
  private void sendBlogView(BlogItem item) {
    if (item != null) {
      if (!item.userId.equalsIgnoreCase(BaseApplication.userId)) {
        CmdMessageSender.getInstance(this).sendCommentCmd(item, item.userId, BaseApplication.getCurrentUser().getAddress2(), BaseApplication.getCurrentUser().getWebsite(), "", 3);
      }
    }
  }

  /**
   * Reuses a single dialog. The content view is replaced after show(), because an AlertDialog
   * builds its own layout when first shown and would overwrite a layout set earlier.
   */
  private void showProgressDialog(String text) {
    if (loadingDialog == null) loadingDialog = new AlertDialog.Builder(this).create();
    loadingDialog.show();

    Window window = loadingDialog.getWindow();
    window.setContentView(R.layout.dialog_progress);
    TextView contentView = (TextView) window.findViewById(R.id.dialog_content);
    contentView.setText(text);
  }

  /**
   * Runs asynchronously. The response comes back through onResult (case 1754) and then
   * GET_BLOG_SUCCEED or GET_BLOG_FAIL.
   */
  private void loadBlogPage(String userId, int pageNo) {
    TaskExecutor.execute(new BlogPersonalBlogPageTask(this, pageNo, userId));
  }

  /**
   * Starts the task that registers the uploaded image as a background. Its answer arrives in
   * onResult as case 1773.
   */
  private void loadUserBg(String userId, String imageUrl) {
    TaskExecutor.execute(new BlogPersonalNotifyTask(this, userId, imageUrl));
  }

  /**
   * The header layout is inflated and added to the list as a header view, so its child views are
   * found through headerView. The like and chat buttons are found in the activity layout.
   */
  private void initViews() {
    pullRefreshList = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_scrollview);
    headerView = LayoutInflater.from(this).inflate(R.layout.activity_blog_personal_header, null);
    pullRefreshList.getRefreshableView().addHeaderView(headerView);
    tabLayout = (TabLayout) headerView.findViewById(R.id.tablayout_blog_personal);
    userBgView = (ImageView) headerView.findViewById(R.id.user_bg);
    userLevelView = (ImageView) headerView.findViewById(R.id.user_level);
    avatarView = (CircleImageView) headerView.findViewById(R.id.user_avatar);
    nickView = (TextView) headerView.findViewById(R.id.user_nick);
    fanNumView = (TextView) headerView.findViewById(R.id.user_fan_num);
    concernNumView = (TextView) headerView.findViewById(R.id.user_concern_num);
    concernButton = (Button) headerView.findViewById(R.id.user_concern);
    loadingBar = (ProgressBar) headerView.findViewById(R.id.loading_bar);

    emptyView = (TextView) headerView.findViewById(R.id.blog_empty);
    failView = (TextView) headerView.findViewById(R.id.fail_tv);
    likeButton = (LikeButton) findViewById(R.id.like_button);
    chatButton = (TextView) this.findViewById(R.id.user_chat);

    emptyView.setVisibility(View.GONE);
    failView.setVisibility(View.GONE);

    // Avatars are kept only in the disk cache; backgrounds are also cached in memory. Both fall
    // back to a default drawable while loading, for an empty URI and on failure.
    avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_ff).showImageForEmptyUri(R.drawable.default_avatar_ff).showImageOnFail(R.drawable.default_avatar_ff).cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    userBgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_bg).showImageForEmptyUri(R.drawable.default_user_bg).showImageOnFail(R.drawable.default_user_bg).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    // The background is sized to screen width at a 5:4 ratio, matching the crop settings. For
    // example, a width of 1080 gives a height of 1080 * 4 / 5 = 864.
    int maxWidth = AppUtil.getScreenWidth(this);
    userBgView.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, maxWidth * 4 / 5));
  }

  private void initData() {
    // The profile to show comes from the "blog_item" extra. Every later step reads
    // blogItem.userId.
    blogItem = (BlogItem) getIntent().getSerializableExtra("blog_item");
    if (blogItem == null) finish();

    // The viewer's own nickname is shown as is; another user's nickname goes through
    // AppUtil.maskPhone.
    if (blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
      // The background guide is shown once per install. The flag is saved before the listener is
      // added.
      if (!PreferencesHelper.getBoolean(this, "newbie_guide_background", false)) {
        PreferencesHelper.putBoolean(this, "newbie_guide_background", true);
        addLayoutListener(this, userBgView);
      }
      nickView.setText(blogItem.nickname);
    } else {
      nickView.setText(AppUtil.maskPhone(blogItem.nickname));
    }
    // blogItem.level must be a valid index into UserLevel.levelIcons.
    userLevelView.setImageResource(UserLevel.levelIcons[blogItem.level]);
    ImageLoader.getInstance().displayImage("http://api.appserver.example/files" + blogItem.avatar, avatarView, avatarOptions, null);

    if (blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
      chatButton.setVisibility(View.GONE);
      concernButton.setVisibility(View.GONE);
    }

    // A non-cancelable dialog, reused later by showProgressDialog and closed by
    // dismissProgressDialog.
    loadingDialog = new AlertDialog.Builder(this).create();
    loadingDialog.setCancelable(false);

    // Only the owner's background is clickable. onClick checks ownership again before showing the
    // menu.
    if (blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
      userBgView.setClickable(true);
    } else {
      userBgView.setClickable(false);
    }

    blogRequest = PetHouseApi.createOssService(this);
    blogRequest.addListener(this);
    blogManager = UserApi2.createOssService(this);
    blogManager.addListener(this);
    blogEventBus = FosterPetFetcher.getInstance();
    blogEventBus.addListener(this);

    failView.setOnClickListener(this);
    pullRefreshList.setOnItemClickListener(this);
    pullRefreshList.setEnabled(true);
    failView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    // footprintItem is still null here. The adapter receives the footprint later through
    // setFootprint in GET_FOOTPRINT_OK.
    blogAdapter = new PersonalAdapter(this, blogs, blogItem.nickname, footprintItem, blogComments);
    blogAdapter.setSelectionListener(this);
    blogAdapter.setPageListener(this);
    blogAdapter.setBlogClickListener(this);

    pullRefreshList.setAdapter(blogAdapter);
    pullRefreshList.setOnRefreshListener(this);

    userBgView.setOnClickListener(this);
    avatarView.setOnClickListener(this);
    chatButton.setOnClickListener(this);
    concernButton.setOnClickListener(this);
    pullRefreshList.getRefreshableView().setOnScrollListener(this);
    tabLayout.setOnTabSelectedListener(this);

    // The tab listener is set above, so adding tab 0 as selected runs onTabSelected, which starts
    // loading posts page 1 while the list is empty.
    tabLayout.addTab(tabLayout.newTab().setText(R.string.user_blog), 0, true);
    tabLayout.addTab(tabLayout.newTab().setText(R.string.user_footprint), 1, false);
    // The account "official_0" gets only the first two tabs.
    if (!blogItem.userId.equalsIgnoreCase("official_0")) {
      tabLayout.addTab(tabLayout.newTab().setText(R.string.user_pets), 2, false);
    }

    // Cached details for this user fill the header right away, before the fresh request below
    // finishes. Here isConcern "1" counts as following.
    OtherUserInfo userinfo = PetInfoStore.getInstance(this).getOtherUser(blogItem.userId);
    if (userinfo != null) {
      fanNumView.setText(this.getString(R.string.fan_num, userinfo.fanCount));
      concernNumView.setText(this.getString(R.string.concern_num, userinfo.relatedNum));
      fanCount = Integer.valueOf(userinfo.fanCount);
      if (userinfo.isConcern.equalsIgnoreCase("1")) {
        concerned = true;
        concernButton.setText(R.string.user_noconcern);
        concernButton.setBackgroundResource(R.drawable.btn_pressed);
      } else {
        concerned = false;
        concernButton.setText(R.string.user_concern);
        concernButton.setBackgroundResource(R.drawable.btn_selector);
      }
      if (!TextUtils.isEmpty(userinfo.bgImage)) {
        ImageLoader.getInstance().displayImage("http://images.appserver.example/" + userinfo.bgImage + "_0.jpg", userBgView, userBgOptions, null);
      }
      userLevelView.setImageResource(UserLevel.levelIcons[userinfo.level]);
    }

    loadingBar.setVisibility(View.VISIBLE);
    // Follow waits for the follow state; LOAD_USER_INFO_OK makes it clickable.
    concernButton.setClickable(false);
    // The first argument is the profile's user, the second is the viewer.
    loadUserInfo(blogItem.userId, BaseApplication.userId);
  }

  private void loadUserInfo(String userid1, String userid2) {
    TaskExecutor.execute(new BlogPersonalRefreshTask(this, userid1, userid2));
  }

  private void dismissProgressDialog() {
    if (loadingDialog != null) loadingDialog.dismiss();
  }

  /**
   * Each upload gets a fresh token name and a zeroed part counter, so callbacks from an earlier
   * upload start the count from zero.
   */
  private void uploadAvatar(String avatarPath) {
    this.uploadPath = AppUtil.generateSignToken();
    this.uploadedParts = 0;
    ArrayList<String> paths = new ArrayList<String>();
    paths.add(avatarPath);
    blogRequest.uploadImages(this, paths, this.uploadPath, paths.size(), 600, 1024, 320, 320);
  }

  /**
   * Called with the viewer's id first and the profile's id second. The answer comes back as
   * onResult case 255.
   */
  private void concernUser(String place_name, String address) {
    TaskExecutor.execute(new BlogPersonalSubmitTask(this, place_name, address));
  }

  private void loadBlogComments(String userId) {
    TaskExecutor.execute(new BlogPersonalLoadTask(this, userId));
  }

  /**
   * Same arguments as concernUser. The answer comes back as onResult case 256.
   */
  private void unconcernUser(String place_name, String address) {
    TaskExecutor.execute(new BlogPersonalRemoveTask(this, place_name, address));
  }

  private void loadFootprint(String userId) {
    TaskExecutor.execute(new BlogPersonalFootprintTask(this, userId));
  }

  /**
   * Builds a timestamped .png path in the app's cache directory on external storage and remembers
   * it in cameraPath for the upload step.
   */
  private Uri createCropImageUri() {
    cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/ideal.pet/cache/" + System.currentTimeMillis() + ".png";
    Uri imageUri = Uri.fromFile(new File(cameraPath));
    return imageUri;
  }

  /**
   * Asks the system crop action for a 5:4 crop scaled to 600x480 and written to a new file from
   * createCropImageUri. Each call replaces cameraPath.
   */
  public Intent createCropIntent(Uri photoUri) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(photoUri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 5);
    intent.putExtra("aspectY", 4);
    intent.putExtra("outputX", 600);
    intent.putExtra("outputY", 480);
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropImageUri());
    return intent;
  }

  /**
   * Once noMoreData is set, no request is made. The NO_MORE_DATA message ends the refresh
   * animation instead.
   */
  public void loadNextPage() {
    if (!noMoreData) {
      pageNo++;
      loadBlogPage(blogItem.userId, pageNo);
    } else {
      handler.sendEmptyMessage(BlogPersonalActivity.NO_MORE_DATA);
    }
  }

  @Override
  public void onItemSelected(int position, Bundle data) {
    switch (position) {
      case 0:
        Intent i = new Intent(this, ImageScanActivity.class);
        i.putExtra("ImageMode", 1003);
        this.startActivityForResult(i, 1020);
        break;
    }
  }

  @Override
  public void onResult(int resCmd, TaskHolder holder) {
    switch (resCmd) {
      case 4102:
        if (holder == null) {
          handler.sendEmptyMessage(GET_COMMENTS_FAIL);
        } else {
          // This case uses the community JsonParser, not the ideal.pet.api one imported above. A
          // null parse result counts as failure.
          List<PetInfo> blogs = ideal.pet.community.api.JsonParser.parseTopicList(holder.name);
          if (blogs == null) {
            handler.sendEmptyMessage(GET_COMMENTS_FAIL);
          } else {
            Message msg = handler.obtainMessage();
            msg.what = BlogPersonalActivity.GET_BLOG_COMMENTS_OK;
            msg.obj = blogs;
            handler.sendMessage(msg);
          }
        }
        break;
      // Follow result. Success means the JSON field "errorcode" equals the string "0", and any
      // parse error counts as failure. Case 256 for unfollow works the same way.
      case 255:
        if (holder == null) {
          handler.sendEmptyMessage(BlogPersonalActivity.CONCERN_USER_FAIL);
        } else {
          try {
            JSONObject json = new JSONObject(holder.name);
            String errorcode = json.getString("errorcode");
            if (errorcode.equalsIgnoreCase("0")) {
              handler.sendEmptyMessage(BlogPersonalActivity.CONCERN_USER_OK);
            } else {
              handler.sendEmptyMessage(BlogPersonalActivity.CONCERN_USER_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(BlogPersonalActivity.CONCERN_USER_FAIL);
          }
        }
        break;

      case 256:
        if (holder == null) {
          handler.sendEmptyMessage(BlogPersonalActivity.DELETE_CONCERN_FAIL);
        } else {
          try {
            JSONObject json = new JSONObject(holder.name);
            String errorcode = json.getString("errorcode");
            Logger.log("deleteconcern-errorcode=" + errorcode);
            if (errorcode.equalsIgnoreCase("0")) {
              handler.sendEmptyMessage(BlogPersonalActivity.DELETE_CONCERN_OK);
            } else {
              handler.sendEmptyMessage(BlogPersonalActivity.DELETE_CONCERN_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(BlogPersonalActivity.DELETE_CONCERN_FAIL);
          }
        }
        break;

      case 260:
        if (holder == null) {
          handler.sendEmptyMessage(LOAD_USER_INFO_FAIL);
        } else {
          try {
            // User info. The "content" string is parsed into an OtherUserInfo, and a null parse
            // result also becomes LOAD_USER_INFO_FAIL.
            JSONObject json = new JSONObject(holder.name);
            String errorcode = json.getString("errorcode");
            if (errorcode.equalsIgnoreCase("0")) {
              String result = json.getString("content");
              OtherUserInfo userinfo = JsonParser.parseOtherUserInfo(result);
              if (userinfo != null) {
                Message msg = handler.obtainMessage(BlogPersonalActivity.LOAD_USER_INFO_OK);
                msg.obj = userinfo;
                handler.sendMessage(msg);
              } else {
                handler.sendEmptyMessage(LOAD_USER_INFO_FAIL);
              }
            } else {
              handler.sendEmptyMessage(LOAD_USER_INFO_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(LOAD_USER_INFO_FAIL);
          }
        }
        break;

      case 1754:
        if (holder == null) {
          handler.sendEmptyMessage(GET_BLOG_FAIL);
        } else {
          try {
            // Post page. The raw "content" string is passed on unparsed; GET_BLOG_SUCCEED turns it
            // into BlogItems.
            JSONObject json = new JSONObject(holder.name);
            String errorcode = json.getString("errorcode");
            if (errorcode.equalsIgnoreCase("0")) {
              String result = json.getString("content");
              if (!TextUtils.isEmpty(result)) {
                Message msg = handler.obtainMessage(BlogPersonalActivity.GET_BLOG_SUCCEED);
                msg.obj = result;
                handler.sendMessage(msg);
              }
            } else {
              handler.sendEmptyMessage(GET_BLOG_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GET_BLOG_FAIL);
          }
        }
        break;

      case 1773:
        if (holder == null) {
          handler.sendEmptyMessage(UPDATE_USER_BG_FAIL);
        } else {
          // The background update counts as done only when holder.name is "400". The new name is
          // copied into userInfo when it is loaded; UPDATE_USER_BG_OK displays it from uploadPath.
          if (holder.name.equalsIgnoreCase("400")) {
            if (userInfo != null) userInfo.bgImage = uploadPath;
            handler.sendEmptyMessage(UPDATE_USER_BG_OK);
          } else {
            handler.sendEmptyMessage(UPDATE_USER_BG_FAIL);
          }
        }
        break;

      case 12:
        // a holder on this command reports a failed upload; the picture goes up in two sizes,
        // and the background is set once both are up
        if (holder != null) {
          handler.sendEmptyMessage(BlogPersonalActivity.UPDATE_USER_BG_FAIL);
        } else if (++uploadedParts == 2) {
          if (!TextUtils.isEmpty(uploadPath)) {
            // The first argument passed is the current user's getPlaceName() value, with the
            // upload token as the image name.
            loadUserBg(BaseApplication.getCurrentUser().getPlaceName(), uploadPath);
          } else {
            handler.sendEmptyMessage(BlogPersonalActivity.UPDATE_USER_BG_FAIL);
          }
        }
        break;

      case 1774:
        if (holder == null) {
          handler.sendEmptyMessage(GET_FOOTPRINT_FAIL);
        } else {
          try {
            // Unlike the other responses, this one signals success with an integer "code" of 0 and
            // carries its payload in "data".
            JSONObject json = new JSONObject(holder.name);
            int errorcode = json.getInt("code");
            if (errorcode == 0) {
              String result = json.getString("data");
              // footprintItem is assigned here and again from the bundle in GET_FOOTPRINT_OK.
              footprintItem = JsonParser.parseStatsInfo(result);
              if (footprintItem != null) {
                Message msg = handler.obtainMessage(BlogPersonalActivity.GET_FOOTPRINT_OK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("footprintitem", footprintItem);
                msg.setData(bundle);
                handler.sendMessage(msg);
              } else {
                handler.sendEmptyMessage(GET_FOOTPRINT_FAIL);
              }
            } else {
              handler.sendEmptyMessage(GET_FOOTPRINT_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(GET_FOOTPRINT_FAIL);
          }
        }
        break;

      case 1864:
        if (holder == null) {
          handler.sendEmptyMessage(LIKE_BUTTON_COMMENT_FAIL);
        } else {
          try {
            // Like result. holder.index carries the list position of the liked post, and
            // "taskstatus" is passed on as a raw JSON string for the handler to parse.
            JSONObject json = new JSONObject(holder.name);
            String errorcode = json.getString("errorcode");
            if (errorcode.equalsIgnoreCase("0")) {
              Message msg = handler.obtainMessage(BlogPersonalActivity.LIKE_BUTTON_COMMENT_OK);
              Bundle bundle = new Bundle();
              bundle.putString("taskstatus", json.getString("taskstatus"));
              bundle.putSerializable("likesItem", JsonParser.parseBlogNotice(json.getString("content")));
              bundle.putInt("position", holder.index);
              msg.setData(bundle);
              handler.sendMessage(msg);
            } else {
              handler.sendEmptyMessage(LIKE_BUTTON_COMMENT_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(LIKE_BUTTON_COMMENT_FAIL);
          }
        }
        break;
    }
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    this.noMoreData = false;
    this.refreshing = true;
    pageNo = 1;
    loadBlogPage(blogItem.userId, pageNo);
  }

  @Override
  public void onPicClick(BlogItem blog, int position) {
    Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
    BlogItem cache = blogs.get(position);
    cache.nickname = blogItem.nickname;
    cache.avatar = blogItem.avatar;
    intent.putExtra("blog_item", cache);
    intent.putExtra("listid", position);
    intent.putExtra("from", "blog_personal");
    this.startActivityForResult(intent, SHOWBIGPIC);
  }

  /**
   * Without a crop activity on the device, the upload-failure toast is shown and nothing else
   * happens.
   */
  protected void cropAvatar(File avatarFile) {
    try {
      startActivityForResult(createCropIntent(Uri.fromFile(avatarFile)), 1021);
    } catch (ActivityNotFoundException e) {
      ToastHelper.showToast(getApplicationContext(), getString(R.string.upload_user_bg_fail));
    }
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    loadNextPage();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == SHOWBIGPIC) {
      if (resultCode == 1014) {
        int position = data.getIntExtra("listid", -1);
        BlogItem cache = (BlogItem) data.getSerializableExtra("blog_item");
        if (cache != null) {
          if (position != -1) {
            blogs.set(position, cache);
          }
          blogAdapter.notifyDataSetChanged();
        }
      } else if (resultCode == 1015) {
        int position = data.getIntExtra("listid", -1);
        BlogItem cache = (BlogItem) data.getSerializableExtra("blog_item");
        if (cache != null) {
          if (position != -1) blogs.remove(position);
          blogAdapter.notifyDataSetChanged();
        }
      }
    }

    if (requestCode == 1022 && resultCode == RESULT_OK) {
      String avatarPath = cameraFile.getAbsolutePath();
      cropAvatar(new File(avatarPath));
    }

    // The background flow: picker (1020) returns a path to crop, and a successful crop (1021)
    // shows the progress dialog and uploads cameraPath.
    switch (requestCode) {
      case 1020:
        if (resultCode == 1004) {
          String avatarPath = data.getStringExtra("avatarPath");
          cropAvatar(new File(avatarPath));
        }
        break;

      case 1021:
        if (resultCode == RESULT_OK) {
          // UPDATE_USER_BG_OK or UPDATE_USER_BG_FAIL dismisses this dialog.
          showProgressDialog(getString(R.string.updating));
          uploadAvatar(cameraPath);
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    BlogPersonalActivity.this.finish();
    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.user_avatar:
        String avatarUrl = blogItem.avatar;
        // show the full-size picture instead of the small thumbnail
        String showUrl = avatarUrl.contains("s.jpg") ? avatarUrl.substring(0, avatarUrl.indexOf("s.jpg")) + ".jpg" : avatarUrl;
        Intent intent = new Intent(this, PicDetailActivity.class);
        intent.putExtra("mode", 3);
        intent.putExtra("picurl", showUrl);
        intent.putExtra("enableDownload", true);
        intent.putExtra("picnum", 1);
        this.startActivity(intent);
        break;

      case R.id.fail_tv:
        // Retries whatever failed first: the user info if it never loaded, otherwise the current
        // post page.
        if (userInfoLoaded) {
          loadBlogPage(blogItem.userId, pageNo);
        } else {
          loadUserInfo(blogItem.userId, BaseApplication.userId);
        }
        loadingBar.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        break;

      case R.id.user_chat:
        Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
        chatIntent.putExtra("nick", blogItem.nickname);
        chatIntent.putExtra("avatarSmall", blogItem.avatar);
        chatIntent.putExtra("userId", blogItem.userId);
        startActivityMaybeLogin(chatIntent, true);

        // When this screen was opened from the chat list, it closes after starting chat. A missing
        // "from" extra throws inside the try and is ignored.
        try {
          String from = this.getIntent().getStringExtra("from");
          if (from.equalsIgnoreCase("from_chatactivity_adapter")) {
            BlogPersonalActivity.this.finish();
          }
        } catch (Exception ignored) {
        }

        break;

      case R.id.user_bg:
        if (blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
          popupSelector.show(this, bgMenuItems, this);
        }
        break;

      case R.id.user_concern:
        // Following needs a login. The progress dialog stays up until the CONCERN or
        // DELETE_CONCERN result message.
        if (SessionManager.getInstance(this).isLoggedIn()) {
          if (concerned) {
            showProgressDialog(this.getString(R.string.user_noconcern_ing));
            unconcernUser(BaseApplication.userId, blogItem.userId);
          } else {
            showProgressDialog(this.getString(R.string.user_concern_ing));
            concernUser(BaseApplication.userId, blogItem.userId);
          }
        } else {
          startActivity(new Intent(this, UserLoginActivity.class));
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blog_personal);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    applyTintStatusBar();

    initViews();
    initData();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    if (blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
      getMenuInflater().inflate(R.menu.menu_history_msg, menu);
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    blogRequest.removeListener(this);
    blogManager.removeListener(this);
    blogEventBus.removeListener(this);
    if (blogs != null) {
      blogs.clear();
      blogs = null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // the first two rows are list headers
    if (position >= 2) {
      // Position 2 maps to blogs[0], position 3 to blogs[1], and so on.
      Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
      BlogItem cache = blogs.get(position - 2);
      cache.nickname = blogItem.nickname;
      cache.avatar = blogItem.avatar;
      intent.putExtra("blog_item", cache);
      intent.putExtra("listid", position - 2);
      intent.putExtra("from", "blog_personal");
      this.startActivityForResult(intent, SHOWBIGPIC);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    } else if (item.getItemId() == R.id.menu_history_msg) {
      Intent i = new Intent(this, NotiBlogHistoryActivity.class);
      startActivity(i);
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

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    try {
      int color = getResources().getColor(R.color.primary);
      int y = headerView.getTop() * -1;
      int offset = ((int) getResources().getDimension(R.dimen.toolsbar_height)) * 5;
      // fade the toolbar in as the header scrolls out of view
      if (y > 0) {
        int mydisY = Math.abs(y);
        int myTemp = (mydisY * 100) / offset;
        float finalTemp = Math.abs(myTemp) / 100.0F;
        int temp = (int) (finalTemp * 255.0F);
        if (temp > 255) {
          temp = 255;
        }
        int newColor = Color.argb(temp, Color.red(color), Color.green(color), Color.blue(color));
        toolbar.setBackgroundColor(newColor);
        setStatusBarColor2(newColor);
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  protected void onStop() {
    super.onStop();
    dismissProgressDialog();
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    switch (tab.getPosition()) {
      case 0:
        currentTab = 0;
        blogAdapter.setViewType(0);
        blogAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        if (blogs.size() > 0) {
          emptyView.setVisibility(View.GONE);
        } else {
          loadingBar.setVisibility(View.VISIBLE);
          loadBlogPage(blogItem.userId, pageNo);
        }
        break;

      case 1:
        currentTab = 1;
        blogAdapter.setViewType(1);
        blogAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        if (footprintItem != null) {
          emptyView.setVisibility(View.GONE);
        } else {
          loadingBar.setVisibility(View.VISIBLE);
          loadFootprint(blogItem.userId);
        }
        break;

      case 2:
        currentTab = 2;
        blogAdapter.setViewType(2);
        blogAdapter.notifyDataSetChanged();
        if (blogComments.size() > 0) {
          emptyView.setVisibility(View.GONE);
        } else {
          loadingBar.setVisibility(View.VISIBLE);
          loadBlogComments(blogItem.userId);
        }
        break;
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  /**
   * Every case reads the activity through activityRef.get() and does nothing once the activity has
   * been collected.
   */
  private static class PersonalHandler extends Handler {
    private final WeakReference<BlogPersonalActivity> activityRef;

    public PersonalHandler(BlogPersonalActivity activity) {
      activityRef = new WeakReference<BlogPersonalActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (activityRef.get() == null) {
        return;
      }
      switch (msg.what) {
        case BlogPersonalActivity.LOAD_USER_INFO_OK:
          // The stored userId is taken from blogItem, the info is saved to PetInfoStore, and the
          // follow button becomes clickable.
          activityRef.get().userInfo = (OtherUserInfo) msg.obj;
          activityRef.get().userInfo.userId = activityRef.get().blogItem.userId;
          activityRef.get().retryCount = 0;
          activityRef.get().userInfoLoaded = true;
          activityRef.get().concernButton.setClickable(true);
          activityRef.get().fanNumView.setText(activityRef.get().getString(R.string.fan_num, activityRef.get().userInfo.fanCount));
          activityRef.get().concernNumView.setText(activityRef.get().getString(R.string.concern_num, activityRef.get().userInfo.relatedNum));
          activityRef.get().fanCount = Integer.valueOf(activityRef.get().userInfo.fanCount);
          // Here only "0" means not following; any other value counts as following.
          if (activityRef.get().userInfo.isConcern.equalsIgnoreCase("0")) {
            activityRef.get().concerned = false;
            activityRef.get().concernButton.setText(R.string.user_concern);
            activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_selector);
          } else {
            activityRef.get().concerned = true;
            activityRef.get().concernButton.setText(R.string.user_noconcern);
            activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);
          }
          if (!TextUtils.isEmpty(activityRef.get().userInfo.bgImage)) {
            ImageLoader.getInstance().displayImage("http://images.appserver.example/" + activityRef.get().userInfo.bgImage + "_0.jpg", activityRef.get().userBgView, activityRef.get().userBgOptions, null);
          }
          activityRef.get().userLevelView.setImageResource(UserLevel.levelIcons[activityRef.get().userInfo.level]);
          boolean result = PetInfoStore.getInstance(activityRef.get()).saveOtherUserInfo(activityRef.get().blogItem, activityRef.get().userInfo);
          Logger.log("updateUserinfore-result=" + result);
          break;

        case BlogPersonalActivity.LOAD_USER_INFO_FAIL:
          // Keeps the follow button disabled and retries until the sixth failure in a row, which
          // shows failView.
          activityRef.get().concernButton.setClickable(false);
          if (activityRef.get().retryCount > 4) {
            activityRef.get().retryCount = 0;
            activityRef.get().loadingBar.setVisibility(View.GONE);
            activityRef.get().failView.setVisibility(View.VISIBLE);
          } else {
            activityRef.get().loadUserInfo(activityRef.get().blogItem.userId, BaseApplication.userId);
            activityRef.get().retryCount++;
          }
          break;

        case BlogPersonalActivity.CONCERN_USER_OK:
          activityRef.get().concerned = true;
          activityRef.get().dismissProgressDialog();
          activityRef.get().concernButton.setText(R.string.user_noconcern);
          activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);

          // Updates the fan count locally instead of reloading user info, then notifies the
          // followed user with command 4.
          activityRef.get().fanCount++;
          activityRef.get().fanNumView.setText(activityRef.get().getString(R.string.fan_num, String.valueOf(activityRef.get().fanCount)));
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_succ));

          UserInfo myself = BaseApplication.getCurrentUser();
          CmdMessageSender.getInstance(activityRef.get()).sendFollowCmd(myself.getPlaceName(), myself.getAddress2(), myself.getWebsite(), activityRef.get().blogItem.userId, 4);

          break;

        case BlogPersonalActivity.CONCERN_USER_FAIL:
          activityRef.get().dismissProgressDialog();
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_fail));
          break;

        case BlogPersonalActivity.DELETE_CONCERN_OK:
          activityRef.get().concerned = false;
          activityRef.get().dismissProgressDialog();
          activityRef.get().concernButton.setText(R.string.user_concern);
          activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_selector);

          activityRef.get().fanCount--;
          activityRef.get().fanNumView.setText(activityRef.get().getString(R.string.fan_num, String.valueOf(activityRef.get().fanCount)));
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_noconcern_succ));
          break;

        case BlogPersonalActivity.DELETE_CONCERN_FAIL:
          activityRef.get().dismissProgressDialog();
          ToastHelper.showToast(activityRef.get().getApplicationContext(), activityRef.get().getString(R.string.user_noconcern_fail));
          break;

        case BlogPersonalActivity.LIKE_BUTTON_COMMENT_OK:
          Bundle bl = msg.getData();
          if (bl != null) {
            // The position from holder.index is used only when it is not -1 and the list is
            // non-empty. The post gets the new like id and one more like.
            int position = bl.getInt("position");
            LikesItem likesItem = (LikesItem) bl.getSerializable("likesItem");
            if (likesItem != null) {
              if (position != -1 && activityRef.get().blogs.size() > 0) {
                BlogItem blog = activityRef.get().blogs.get(position);
                activityRef.get().sendBlogView(blog);
                blog.likeId = likesItem.id;
                blog.likeCount++;
                activityRef.get().blogs.set(position, blog);
              }
              activityRef.get().blogAdapter.notifyDataSetChanged();
            }

            // A "taskstatus" with errorcode 0 reports earned points. Task types "256" and "512"
            // show a toast with their own title; any other type, or a missing type, shows the
            // value dialog.
            String taskstatus = bl.getString("taskstatus");
            if (taskstatus != null) {
              try {
                JSONObject ret = new JSONObject(taskstatus);
                if (ret.getInt("errorcode") == 0) {
                  String updatepoint = ret.getString("points");
                  String title = activityRef.get().getString(R.string.finish_newbietask_comment);
                  if (ret.has("task_type")) {
                    if (ret.getString("task_type").equals("256")) {
                      title = activityRef.get().getString(R.string.finish_commenttask);
                      MessageDialogs.showToast(activityRef.get(), title, updatepoint);
                    } else if (ret.getString("task_type").equals("512")) {
                      title = activityRef.get().getString(R.string.finish_parisetask);
                      MessageDialogs.showToast(activityRef.get(), title, updatepoint);
                    } else {
                      MessageDialogs.showValueDialog(activityRef.get(), title, updatepoint, activityRef.get().getString(R.string.finish_newbietask_comment), 0);
                    }
                  } else {
                    MessageDialogs.showValueDialog(activityRef.get(), title, updatepoint, activityRef.get().getString(R.string.finish_newbietask_comment), 0);
                  }

                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          break;

        case BlogPersonalActivity.LIKE_BUTTON_COMMENT_FAIL:
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.postlikesfail));
          break;

        case BlogPersonalActivity.GET_BLOG_SUCCEED:
          String blogItems = (String) msg.obj;
          // A null payload is re-posted as GET_BLOG_FAIL, which goes into the retry path.
          if (blogItems == null) {
            sendEmptyMessage(BlogPersonalActivity.GET_BLOG_FAIL);
          } else {
            activityRef.get().loadedOnce = true;
            if (activityRef.get().refreshing) activityRef.get().blogs.clear();
            ArrayList<BlogItem> retList = JsonParser.parseBlogList(blogItems);
            if (retList != null) {
              // a short page means there is nothing more to load
              if (retList.size() < 15) {
                activityRef.get().noMoreData = true;
              }
              activityRef.get().blogs.addAll(retList);
            }
            activityRef.get().loadingBar.setVisibility(View.GONE);
            if (activityRef.get().blogs.isEmpty()) {
              // The empty notice appears only while the posts tab is showing.
              if (activityRef.get().currentTab == 0) {
                activityRef.get().emptyView.setVisibility(View.VISIBLE);
              }
            } else {
              activityRef.get().emptyView.setVisibility(View.GONE);
            }
            activityRef.get().blogAdapter.notifyDataSetChanged();
            if (activityRef.get().refreshing) activityRef.get().refreshing = false;
            activityRef.get().pullRefreshList.onRefreshComplete();
            activityRef.get().retryCount = 0;
          }
          break;

        case BlogPersonalActivity.GET_BLOG_FAIL:
          // Retries the same page number. Giving up also clears refreshing and stops the pull
          // animation.
          if (activityRef.get().retryCount > 4) {
            activityRef.get().retryCount = 0;
            activityRef.get().loadingBar.setVisibility(View.GONE);
            activityRef.get().failView.setVisibility(View.VISIBLE);
            activityRef.get().loadedOnce = false;
            activityRef.get().refreshing = false;
            activityRef.get().pullRefreshList.onRefreshComplete();
          } else {
            activityRef.get().loadBlogPage(activityRef.get().blogItem.userId, activityRef.get().pageNo);
            activityRef.get().retryCount++;
          }
          break;

        case BlogPersonalActivity.UPDATE_USER_BG_OK:
          activityRef.get().dismissProgressDialog();
          // The image name comes from uploadPath, the same name registered in case 1773.
          if (!TextUtils.isEmpty(activityRef.get().uploadPath)) {
            ImageLoader.getInstance().displayImage("http://images.appserver.example/" + activityRef.get().uploadPath + "_0.jpg", activityRef.get().userBgView, activityRef.get().userBgOptions, null);
          }
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.upload_user_bg_succ));
          break;

        case BlogPersonalActivity.UPDATE_USER_BG_FAIL:
          activityRef.get().dismissProgressDialog();
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.upload_user_bg_fail));
          break;

        case BlogPersonalActivity.GET_FOOTPRINT_OK:
          Bundle data = msg.getData();
          // The footprint is taken from the message bundle and handed to the adapter before it
          // redraws.
          activityRef.get().footprintItem = (Details) data.getSerializable("footprintitem");
          activityRef.get().blogAdapter.setFootprint(activityRef.get().footprintItem);
          activityRef.get().loadingBar.setVisibility(View.GONE);
          activityRef.get().blogAdapter.notifyDataSetChanged();
          break;

        case BlogPersonalActivity.GET_FOOTPRINT_FAIL:
          activityRef.get().loadingBar.setVisibility(View.GONE);
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.get_footprint_fail));
          break;

        case BlogPersonalActivity.NO_MORE_DATA:
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.blog_no_more));
          activityRef.get().pullRefreshList.onRefreshComplete();
          break;

        case BlogPersonalActivity.GET_BLOG_COMMENTS_OK:
          // Replaces the whole list; there is no paging for this tab. The empty notice appears
          // only while tab 2 is showing.
          List<PetInfo> blogs = (List<PetInfo>) msg.obj;
          activityRef.get().blogComments.clear();
          activityRef.get().blogComments.addAll(blogs);
          if (activityRef.get().blogComments.isEmpty()) {
            if (activityRef.get().currentTab == 2) {
              activityRef.get().emptyView.setVisibility(View.VISIBLE);
            }
          } else {
            activityRef.get().emptyView.setVisibility(View.GONE);
          }
          activityRef.get().blogAdapter.notifyDataSetChanged();
          activityRef.get().pullRefreshList.onRefreshComplete();
          activityRef.get().loadingBar.setVisibility(View.GONE);
          break;

        case BlogPersonalActivity.GET_COMMENTS_FAIL:
          ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.get_data_fail));
          activityRef.get().pullRefreshList.onRefreshComplete();
          break;
      }
    }
  }
}
