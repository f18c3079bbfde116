/*
 * Shows the personal page: nickname, avatar, rank, unread badges and entry points that open other
 * screens. onResume redraws everything from local session state and queues a user-info fetch
 * through FetchUserInfoTask. onResult handles token 3108 separately: it parses a successful reply
 * into userInfo and posts message 7000, so PersonalHandler redraws the rank views. Most entry
 * points go through startWithLoginCheck, which swaps in the login screen when a login is required
 * and missing. Listener registration is paired across the lifecycle: SessionManager and
 * NotificationApi in onCreate/onDestroy, and the push notifier in onResume/onPause.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaNex.ui.UserLoginActivity;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;
import com.stats.agent.Analytics;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.NewsActivity;
import ideal.pet.activity.SettingsActivity;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.community.ui.OwnPetsActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.ConsultManager;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.SdCardUtil;
import ideal.pet.model2.BlogItem;
import ideal.pet.shopping.ui.ShoppingCartActivity;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.pet.userInfo.AddressListActivity;
import ideal.pet.userInfo.OrderListActivity;
import ideal.pet.userInfo.UserCollectActivity;
import ideal.pet.userInfo.invite.ui.InviteActivity;
import ideal.util.PreferencesHelper;

import java.lang.ref.WeakReference;

/**
 * Serves as the click listener for every entry view, as a ResultCallback for the managers it
 * registers with, and as a push listener for badge updates.
 */
public class PersonalFragment extends Fragment implements View.OnClickListener, ResultCallback,
        GetuiNotifier.PushListener {

    /**
     * Set in onAttach and read by FetchUserInfoTask. onCreate passes it to
     * SessionManager.getInstance, so it must already be set by then.
     */
    Activity mActivity;

    private Button btnOwnSend;

    private Button btnAddress;

    private Button btnFavorite;

    private Button btnNotification;

    private RelativeLayout notificationLayout;

    private Button btnAllStart;

    private Button btnTask;

    private ImageView avatarView;

    /**
     * Rebuilt on every logged-in refresh; holds the placeholder and caching settings for the
     * avatar load.
     */
    private DisplayImageOptions avatarOptions;

    private ImageView levelImageView;

    /**
     * Null until a stored or fetched string parses. Click handlers and PersonalHandler check for
     * null before reading rank or pay points.
     */
    private UserInfo userInfo;

    private TextView nickView;

    private TextView levelNameView;

    private TextView notificationMsgView;

    private Button btnOwnPets; // 我的宠物

    private ImageView settingsUnreadView; // 设置界面未读消息标识

    /**
     * Created together with the fragment, so it is bound to the looper of the constructing thread.
     * It holds only a weak reference back to the fragment.
     */
    private PersonalHandler handler = new PersonalHandler(this);

    private RelativeLayout ownLevelLayout;

    /**
     * Hidden once the newbie entry has been opened while logged in; onResume reads the flag.
     */
    private View newbieNewLabel;

    /**
     * When returnIntent is true, the target needs a login: a logged-out user is sent to
     * UserLoginActivity and the given intent is dropped. When it is false, the intent always
     * starts.
     */
    private void startWithLoginCheck(Intent intent, boolean returnIntent) {
        if (returnIntent) {
            if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), UserLoginActivity.class));
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Every id looked up here must exist in fragment_personal, because each result is dereferenced
     * without a null check.
     */
    private void initViews(View view) {
        newbieNewLabel = view.findViewById(R.id.newbie_new_label);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        nickView = (TextView) view.findViewById(R.id.user_nick);

        view.findViewById(R.id.user_bean).setOnClickListener(this);
        view.findViewById(R.id.user_bonus).setOnClickListener(this);// 红包
        view.findViewById(R.id.user_order).setOnClickListener(this);// 订单
        view.findViewById(R.id.user_cart).setOnClickListener(this);// 购物车
        view.findViewById(R.id.settings_btn).setOnClickListener(this);// 设置
        view.findViewById(R.id.personal_layout_newbie_layout).setOnClickListener(this);
        btnOwnSend = (Button) view.findViewById(R.id.btn_own_send);
        btnAddress = (Button) view.findViewById(R.id.btn_address);
        btnFavorite = (Button) view.findViewById(R.id.btn_favorite);
        btnAllStart = (Button) view.findViewById(R.id.btn_all_start);
        btnNotification = (Button) view.findViewById(R.id.btn_notification);
        btnTask = (Button) view.findViewById(R.id.btn_task);
        ownLevelLayout = (RelativeLayout) view.findViewById(R.id.userinfo_ownlevel_lilayout);
        btnOwnSend.setOnClickListener(this);
        btnAddress.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnAllStart.setOnClickListener(this);
        view.findViewById(R.id.btn_follow).setOnClickListener(this);
        view.findViewById(R.id.btn_invite).setOnClickListener(this);
        btnTask.setOnClickListener(this);
        ownLevelLayout.setOnClickListener(this);
        levelNameView = (TextView) view.findViewById(R.id.user_level_name);
        levelImageView = (ImageView) view.findViewById(R.id.user_level_img);
        notificationMsgView = (TextView) view.findViewById(R.id.notification_msg_tv);
        settingsUnreadView = (ImageView) view.findViewById(R.id.settings_unread_msg_number);
        notificationLayout = (RelativeLayout) view
                .findViewById(R.id.personal_layout_notification_layout);
        notificationLayout.setOnClickListener(this);
        btnOwnPets = (Button) view.findViewById(R.id.btn_own_pets);
        btnOwnPets.setOnClickListener(this);
    }

    /**
     * Runs the SessionManager fetch on TaskExecutor rather than on the calling thread.
     */
    private void refreshUserInfo(String uid) {
        TaskExecutor.execute(new FetchUserInfoTask(this, uid));
    }

    /**
     * Must run after initViews, which assigns avatarView and nickView.
     */
    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        nickView.setOnClickListener(this);
    }

    /**
     * Redraws the header from local state. A logged-in user gets rank, nickname and avatar, then a
     * fresh fetch. Otherwise the header resets to the default avatar and a login prompt, and the
     * rank row is hidden.
     */
    private void refreshLoginState() {
        if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
            ownLevelLayout.setVisibility(View.VISIBLE);
            nickView.setText(PetInfoStore.getInstance(getActivity()).getUserInfo().getNickname());
            // The default avatar covers loading, an empty URI and failure. RGB_565 uses two bytes
            // per pixel instead of four, and EXACTLY scales the image down to the view size.
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The request URL is the fixed base address followed by the current user's
            // small-avatar path.
            ImageLoader.getInstance().displayImage(
                    "http://api.pethome.example/pethouse"
                            + BaseApplication.getCurrentUser().getAvatarSmall(), avatarView,
                    avatarOptions, null);
            // The string that onResult saved through setUserName is parsed back into userInfo, so
            // rank from the last successful reply shows at once.
            String username = SessionManager.getInstance(mActivity).getUserName();
            if (!TextUtils.isEmpty(username)) {
                userInfo = ResponseParser.parseUserInfo(username);
            }

            // If nothing parses, userInfo keeps its previous value, which may be null.
            if (userInfo != null) {
                levelNameView.setText(userInfo.rankName);
                // An index outside levelIcons, or any other failure, leaves the previous icon in
                // place.
                try {
                    levelImageView.setImageResource(UserLevel.levelIcons[userInfo.rankLevel]);
                } catch (Exception e) {
                }
            }
            // Runs even when cached data was shown, so each resume while logged in queues one more
            // FetchUserInfoTask.
            refreshUserInfo(BaseApplication.userId);
        } else {
            avatarView.setImageResource(R.drawable.default_avatar);
            ownLevelLayout.setVisibility(View.GONE);
            nickView.setText(R.string.click_login);
        }
    }

    /**
     * The flag defaults to false, so the unread dot stays visible until something stores true
     * under the key returned by SdCardUtil.getStorageInfo.
     */
    private void refreshSettingsBadge() {
        boolean is_read_feedback = PreferencesHelper.getBoolean(mActivity,
                SdCardUtil.getStorageInfo(mActivity.getApplicationContext()), false);

        if (is_read_feedback) {
            this.settingsUnreadView.setVisibility(View.GONE);
        } else {
            this.settingsUnreadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The badge shows if any of four sources has pending items: received push messages, consult
     * sessions, unread chat messages or the PetInfoStore count. If all four are zero, it is
     * hidden.
     */
    public void refreshNotificationBadge() {
        if ((GetuiNotifier.getInstance().getReceivedMessages().size() > 0)
                || (ConsultManager.getInstance(mActivity).getSessionCount() > 0)
                || (EMChatManager.getInstance().getUnreadMsgsCount() > 0)
                || (PetInfoStore.getInstance(mActivity).getCount() > 0)) {
            this.notificationMsgView.setVisibility(View.VISIBLE);
        } else {
            this.notificationMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * Only token 3108 is handled; other tokens are ignored.
     */
    @Override
    public void onResult(int token, TaskHolder holder) {
        switch (token) {
            case 3108: {
                if (holder != null) {
                    // An error code of 0 counts as success. The string is saved via setUserName
                    // and parsed into userInfo, and refreshLoginState later reads it back.
                    if (ResponseParser.getErrorCode(holder.name) == 0) {
                        SessionManager.getInstance(mActivity).setUserName(holder.name);
                        userInfo = ResponseParser.parseUserInfo(holder.name);
                    }
                    // Posted whether or not the code was 0, so the handler redraws rank from
                    // whatever userInfo holds. A null holder sends nothing.
                    handler.sendEmptyMessage(7000);
                }
                break;
            }
        }
    }

    /**
     * Any push message, whatever its id or text, only re-evaluates the notification badge.
     */
    @Override
    public void onPushMessage(int id, String msg) {
        refreshNotificationBadge();
    }

    /**
     * Keeps the host activity for the context-taking singletons; onCreate runs after this and
     * depends on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Each case opens one screen, and most first log an analytics event. The second argument to
     * startWithLoginCheck decides whether a login is needed. Only cart, notifications and settings
     * open without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar:
            case R.id.user_nick: {
                Analytics.onEvent(getActivity(), "person_user_detial");
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                // The last parsed user info is passed along only when present.
                if (userInfo != null) {
                    intent.putExtra("CorUserInfo", userInfo);
                }
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.userinfo_ownlevel_lilayout: {
                Analytics.onEvent(getActivity(), "person_user_ownlevel");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("web_url", "http://pethome.example/web/userlevel/level.php?uid="
                        + BaseApplication.userId);
                intent.putExtra("menuenable", false);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.settings_btn: {
                Intent intent = new Intent(mActivity, SettingsActivity.class);
                mActivity.startActivity(intent);
                break;
            }
            case R.id.user_bean: {
                Analytics.onEvent(getActivity(), "person_user_bean");
                Intent intent = new Intent(getActivity(), BeanActivity.class);
                // Pay points are sent as the bean count; without userInfo the extra is omitted.
                if (userInfo != null) {
                    intent.putExtra("beancount", userInfo.payPoints);
                }
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.user_bonus: {
                Analytics.onEvent(getActivity(), "person_user_bonus");
                Intent intent = new Intent(getActivity(), UserBonusActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.user_order: {
                Analytics.onEvent(getActivity(), "person_user_order");
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.user_cart: {
                Analytics.onEvent(getActivity(), "person_cart");
                Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                startWithLoginCheck(intent, false);
                break;
            }
            case R.id.btn_all_start: {
                Analytics.onEvent(getActivity(), "person_allstart");
                Intent intent = new Intent();
                intent.setClass(getActivity(), AllStartLogActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.personal_layout_newbie_layout: {
                Analytics.onEvent(getActivity(), "person_user_signin");
                Intent intent = new Intent(getActivity(), NewBieActivity.class);
                startWithLoginCheck(intent, true);
                // The label is marked seen only for a logged-in user, since otherwise the login
                // screen opened instead. onResume then hides newbieNewLabel.
                if (SessionManager.getInstance(mActivity).isLoggedIn()) {
                    PreferencesHelper.putBoolean(mActivity,
                            "newbie_label_personal_newbie", true);
                }
                break;
            }
            case R.id.personal_layout_notification_layout: {
                Analytics.onEvent(getActivity(), "person_notification");
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startWithLoginCheck(intent, false);
                break;
            }
            case R.id.btn_invite: {
                Analytics.onEvent(getActivity(), "person_invite");
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.btn_follow: {
                Analytics.onEvent(getActivity(), "FriendsActivity");
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                startWithLoginCheck(intent, true);

                break;
            }
            case R.id.btn_own_send: {
                Analytics.onEvent(getActivity(), "person_user_own_send");
                // Gives BlogPersonalActivity the current user's id, nickname and small avatar, and
                // "type" is passed as the string "3".
                BlogItem blog = new BlogItem();
                blog.userId = BaseApplication.userId;
                blog.nickname = BaseApplication.getCurrentUser().getNickname();
                blog.avatar = BaseApplication.getCurrentUser().getAvatarSmall();
                Intent intent = new Intent(getActivity(), BlogPersonalActivity.class);
                intent.putExtra("blog_item", blog);
                intent.putExtra("type", String.valueOf(3));
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.btn_own_pets: {
                // Same effect as startWithLoginCheck(intent, true), but without an analytics
                // event.
                if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(new Intent(getActivity(), OwnPetsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            }
            case R.id.btn_task: {
                Analytics.onEvent(getActivity(), "person_user_task");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("web_url", "http://pethome.example/web/userlevel/user_task.php?uid="
                        + BaseApplication.userId);
                intent.putExtra("menuenable", false);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.btn_address: {
                Analytics.onEvent(getActivity(), "person_user_address");
                Intent intent = new Intent(getActivity(), AddressListActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            case R.id.btn_favorite: {
                Analytics.onEvent(getActivity(), "person_favorite");
                Intent intent = new Intent(getActivity(), UserCollectActivity.class);
                startWithLoginCheck(intent, true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both registrations here are undone in onDestroy, and both use the mActivity set in onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this flag off, the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment, so the settings menu code below stays idle
        // unless the flag changes.
        setHasOptionsMenu(false);
        SessionManager.getInstance(mActivity).addListener(this);
        NotificationApi.getInstance().addListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned root is attached by the framework.
        final View root = inflater.inflate(R.layout.fragment_personal, null);
        initViews(root);
        bindClickListeners();
        return root;
    }

    /**
     * Clearing pending handler messages stops a late 7000 from touching views after destruction.
     * The weak reference alone does not cover a fragment that is destroyed but not yet collected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance(mActivity).removeListener(this);
        NotificationApi.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens settings for that menu item, then still defers to the superclass and returns its
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_settings) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingsActivity.class);
            getActivity().startActivity(intent);
        }
        // 设置菜单的点击事件回调。
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Push listening and Analytics page timing are limited to the visible period, each paired
        // with its call in onResume.
        GetuiNotifier.getInstance().removeListener(this);
        Analytics.onPageEnd("PersonalFragment");
    }

    /**
     * Registers for pushes first, then redraws the login header, the badges and the newbie label
     * from current state, and finally starts page timing.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetuiNotifier.getInstance().addListener(this);
        refreshLoginState();
        refreshNotificationBadge();
        refreshSettingsBadge();
        // The label is hidden once the flag is true; when the flag was never written, the default
        // false keeps it visible.
        newbieNewLabel.setVisibility(PreferencesHelper.getBoolean(mActivity,
                "newbie_label_personal_newbie", false) ? View.GONE
                : View.VISIBLE);
        Analytics.onPageStart("PersonalFragment");
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the fragment alive.
     */
    private static class PersonalHandler extends Handler {
        private final WeakReference<PersonalFragment> activityRef;

        public PersonalHandler(PersonalFragment activity) {
            activityRef = new WeakReference<PersonalFragment>(activity);
        }

        // 在主线程中处理消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the fragment has been collected, every message is a no-op.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 7000: {
                        // Message 7000 copies rank name and icon from userInfo, and nothing
                        // changes when userInfo is null.
                        if (activityRef.get().userInfo != null) {
                            activityRef.get().levelNameView
                                    .setText(activityRef.get().userInfo.rankName);
                            // As in refreshLoginState, a failed icon lookup keeps the old image.
                            try {
                                activityRef.get().levelImageView
                                        .setImageResource(UserLevel.levelIcons[activityRef.get().userInfo.rankLevel]);
                            } catch (Exception e) {
                            }
                        }
                    }
                        break;
                }
            }
        }
    }

}
