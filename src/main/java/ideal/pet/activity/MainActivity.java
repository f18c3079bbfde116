/*
 * Runs the app's main screen: a bottom tab bar swaps four fragments inside one container, and the
 * activity also collects callbacks from the chat, push, session, upload and API singletons.
 * onCreate registers this activity with those singletons and onDestroy removes it again, while the
 * chat event listener is tied to onResume and onStop. Chat, push and unread-count callbacks all
 * end in refreshUnreadBadge, which toggles the badge on the personal tab. The inviter flow runs
 * from onBundleChanged to showInviteDialog, then to onResult case 3121, then to MainHandler, which
 * either dismisses the dialog or shows it again. Heavier startup work waits for the first window
 * focus.
 */
package ideal.pet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.ui.UserLoginActivity;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXGlobalUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.ChatHelper;
import ideal.pet.R;
import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.ApiClient;
import ideal.pet.api.AppUpdateManager;
import ideal.pet.api.CacheUtil;
import ideal.pet.api.ConsultManager;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.SplashImageLoader;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.cache.CacheManager;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.discovery.ui.BlogContainerFragment;
import ideal.pet.model.AdItem;
import ideal.pet.personal.ui.PersonalFragment;
import ideal.pet.service.ServDiscoveryFragment;
import ideal.pet.shopping.ui.ShoppingFragment;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.util.PreferencesHelper;
import ideal.util.ToastHelper;
import ideal.view.MainBottomLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends BaseActivity implements SessionManager.Listener, ResultCallback, ChatHelper.ConnectionListener, ChatHelper.NotifierEventListener, GetuiNotifier.PushListener, MainBottomLayout.OnBottomClickListener{

	/**
	 * Saved into the instance state, so that a recreated activity goes straight to the login
	 * screen instead of rebuilding the tabs.
	 */
	public  boolean isConflict = false;

	/**
	 * Saved alongside isConflict. When it is restored as true, onCreate also logs the user out
	 * before going to the login screen.
	 */
	private boolean accountRemoved = false;// account has been removed
	BlogContainerFragment discoveryFragment;			// 发现（博客）
	private ShoppingFragment shoppingFragment;		// 购物
	private PersonalFragment personalFragment; 	// 我
	private ServDiscoveryFragment serviceFragment; // 服务发现
	private MainBottomLayout bottomLayout;
	private FrameLayout contentLayout;
	private Fragment currentFragment;
	/**
	 * Set by onBottomClick. showAd reads it so that the ad request only fires while the first tab
	 * is selected.
	 */
	private int currentTab = 0;
	
	private AppUpdateManager adManager;
	boolean inviteShown;

	private AlertDialog inviteDialog;

	private SharedPreferences treatPrefs;
	private SharedPreferences.Editor prefsEditor;
	private String questionId;
	private boolean focusHandled = false;

	/**
	 * Pads the root container by the status bar height so that content does not sit under the bar.
	 * Newer devices get a drawn bar background with a full-screen stable layout, API 19 gets a
	 * translucent bar, and older devices get no change.
	 */
	@SuppressLint("NewApi")
	private void applyStatusBarStyle() {
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.tint_view_container);
		if (DeviceInfo.supportsStatusBarColor()) {
			rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else if (Build.VERSION.SDK_INT == 19) {
			rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	// #################### Native methods ############################

	static {

		System.loadLibrary("accountJni");
	}

	public native static String getAccessIdFromNative();

	public native static String getAccessKeyFromNative();

	// ###############################################################

	void showAd(String date){
		// Three guards must all pass: the ad has not yet been shown in this activity instance, the
		// first tab is current, and the stored flag is on. The date key passed in is saved before
		// the request.
		boolean adFlag=PreferencesHelper.getBoolean(this, "ubk_ad_flag", false);
		if(!adShown && currentTab==0 && adFlag){
			adShown = true;
			PreferencesHelper.putString(this, "ubk_ad_date", date);
			com.evnotor.ubk.sdk.ui.component.api.UbkAd.requestAd(new AdRequest(this,2,"half_screen"));
		}
	}

	/**
	 * Runs the request off the UI thread through TaskExecutor. The task receives the activity and
	 * the three request strings unchanged.
	 */
	void submitTask(String opcode, String params, String crcValue) {
		TaskExecutor.execute(new AccountRequestTask(this, opcode, params,
				crcValue));
	}

	/** chat message listener */
	@Override
	public void onNotifierEvent(EMNotifierEvent event) {
		// Callbacks can arrive off the main thread, so each badge refresh and each command task is
		// posted with runOnUiThread, because both touch views.
		switch (event.getEvent()) {
			case EventNewMessage: // new message.
				// Set to true on every new message and reset to false in onStop.
				HXGlobalUtils.setHasDone(true);
				EMMessage message = (EMMessage) event.getData();
				runOnUiThread(new Runnable() {    //更新未读消息数量
					@Override
					public void run() {
						refreshUnreadBadge();
					}
				});
				// use the latest SDK api to notify user for new msg
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
				break;

			case EventOfflineMessage: // offline message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUnreadBadge();
					}
				});
				break;
			case EventNewCMDMessage: { // new cmd message.
				Log.e("huanxin", "##cmdMessageReceiver##");
				runOnUiThread(new ChatCommandTask(this, event));
				break;
			}

			default:
				break;
		}

	}

	// =======================JOB=============================================

	private void showConflictTip(String text) {
		// Called from connection callbacks, so the dialog task is posted to the UI thread.
		runOnUiThread(new AliasDialogTask(MainActivity.this,text));
	}

	/** Shows the dialog for entering the inviter. */
	private void showInviteDialog() {
		// Registers this activity as a ResultCallback, so the confirm request's reply reaches
		// onResult case 3121. onDestroy removes the registration.
		SessionManager.getInstance(this)
				.addListener((ResultCallback) this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_bonus, null);
		final EditText edittext = (EditText) view.findViewById(R.id.edittext);

		edittext.setHint(R.string.inviter_hint1);
		edittext.setMaxWidth(10);
		// The dialog is built only on the first call. Later calls reuse it, so its view and the
		// EditText held by InviteConfirmListener come from that first inflation.
		if (inviteDialog == null) {
			inviteDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.inviter)
					// 设置对话框标题
					.setNegativeButton(R.string.cancel,
							new DismissListener(this))
					.setCancelable(false)
					.setPositiveButton(
							R.string.confirm,
							new InviteConfirmListener(this, edittext))
					.setView(view).create();
		}
		if (!inviteDialog.isShowing()) {
			inviteDialog.show();
		}
	}

	// =======================Life Circle=============================================

	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every lookup, so values such as the user's font
		// scale do not change this activity's resource metrics.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PetDebug", "-----Main onCreate------");
		// Checks the flags written by onSaveInstanceState. If the account was removed, the user is
		// logged out first. Either flag finishes this activity and opens the login screen before
		// any layout or listener is set up, so onDestroy has nothing extra to undo.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			BaseApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		setContentView(R.layout.activity_main);
		ChatHelper.getChatHelper().addConnectionListener(this);
		SDKInitializer.initialize(getApplicationContext());		//初始化百度SDK
		
		com.stats.agent.Analytics.setAutoTracking(false);
		com.stats.agent.Analytics.init(this);
		
		bottomLayout = (MainBottomLayout) findViewById(R.id.main_bottom_layout);
		bottomLayout.setOnBottomClickListener(this);
		contentLayout = (FrameLayout) findViewById(R.id.main_layout_content);
		// Selects the first tab at once, which creates the blog fragment and may trigger the
		// one-time ad.
		onBottomClick(0);
		
		// Each listener added here has a matching removal in onDestroy. Adding a listener here
		// without that removal would keep a reference to a destroyed activity.
		TreatmentManager.createOssService(this).addListener(this);
		NotificationApi.getInstance().addListener(this);
		ApiClient.getInstance().addListener(this);
		SessionManager.getInstance(this).addListener((SessionManager.Listener) this);
		GetuiNotifier.getInstance().addListener(this);
		
		if (getIntent().getBooleanExtra("conflict", false) && !inviteShown) {
			showConflictTip(getString(R.string.account_conflict_tips));
		}
		
		//设置ak sk
		AbstractOssUploader.accessKeyId = getAccessIdFromNative();
		AbstractOssUploader.accessKeySecret = getAccessKeyFromNative();
		// Applies tab items from cached ads of type 4. If nothing is cached, the layout's defaults
		// stay.
		refreshBottomBadges();
		applyStatusBarStyle();
	}
	
	private void loadStartupData() {
		TaskExecutor.execute(new MainInitTask(this));
	}
	
	private void refreshBottomBadges() {
		// Returns early in effect when the cache is empty or null, or when the bottom layout is
		// not yet bound.
		ArrayList<AdItem> items = new CacheManager(this).loadAds(4);
		if(items!=null && !items.isEmpty() && bottomLayout!=null){
			bottomLayout.setTabItems(items);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatHelper.getChatHelper().removeConnectionListener(this);
		GetuiNotifier.getInstance().removeListener(this);
		TreatmentManager.createOssService(this).removeListener(this);
		NotificationApi.getInstance().removeListener(this);
		ApiClient.getInstance().removeListener(this);
		SessionManager.getInstance(this).removeListener((SessionManager.Listener) this);
		SessionManager.getInstance(this).removeListener((ResultCallback) this);
		// Drops the static reference held by the chat history screen when the main screen goes
		// away.
		if (ChatAllHistoryActivity.instance != null) {
			ChatAllHistoryActivity.instance = null;
		}
	}

	// =========================Back Button=============================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key keeps the app running in the background
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so the back stack
			// that onBottomClick builds is never popped by the back key.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// ====================New intent============================================

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the new intent to the blog fragment only if that tab has already been created.
		if(discoveryFragment!=null){
			discoveryFragment.handleNewItemResult(intent);
		}
	}

	// =========================Message Handling=============================================

	private static class MainHandler extends Handler {

		/**
		 * A weak reference lets queued messages run without keeping a destroyed activity alive.
		 * Each case checks the reference before it acts.
		 */
		private final WeakReference<MainActivity> activityRef;

		public MainHandler(MainActivity activityRef) {
			this.activityRef = new WeakReference<MainActivity>(activityRef);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				switch (msg.what) {
					case 1014:
						ToastHelper.showToast(activityRef.get(), activityRef.get().getString(
								R.string.set_succ));
						if (activityRef.get().inviteDialog != null)
							activityRef.get().inviteDialog.dismiss();
						break;
					case 1015:
						// A nonzero arg1 is looked up as an error message. A zero arg1, from an
						// empty reply or an unparsed user, falls back to the generic failure text.
						// The dialog is then shown again so the user can retry.
						if (msg.arg1 != 0) {
							ToastHelper.showToast(activityRef.get(), ShopConstants.errorMessages.get(msg.arg1));
						} else
							ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.dofail));
						activityRef.get().showInviteDialog();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper. onResult goes through it for every toast and dialog change.
	 */
	private MainHandler handler = new MainHandler(this);

	@Override
	public void onResult(int id, TaskHolder data) {

		switch (id) {
			case 4002:
				if (data != null) {
					// data.name carries the value given to the splash image loader for caching.
					new SplashImageLoader().cacheSplash(
							getApplicationContext(), data.name);
				}
				break;

			// 获取问诊结果进行存储
			case 66:
				// Stores the chat helper's current question id with status 2, but only when the
				// reply text equals "400".
				if (data != null && data.name.equals("400")) {

					if (treatPrefs == null) {
						// The preference file and its editor are created lazily on the first
						// qualifying reply and reused afterwards.
						treatPrefs = getSharedPreferences(
								"mTreat_share_status ", Context.MODE_PRIVATE);
					}
					if (prefsEditor == null) {
						prefsEditor = treatPrefs.edit();
					}

					prefsEditor.putString("mQuestionid", ChatHelper.getChatHelper().questionId);
					prefsEditor.putInt("mStatus", 2);
					prefsEditor.commit();
				}
				break;
			case 3121:

				// An empty reply sends failure code 1015 with arg1 left at 0, which gives the
				// generic failure toast.
				if (data == null || TextUtils.isEmpty(data.name)) {

					handler.sendEmptyMessage(1015);
					return;
				}

				// Parses the same reply twice: once for the error code and once for a user object.
				// Failure in either sends 1015 with the error code in arg1.
				int errorcode = ideal.pet.api.ResponseParser.getErrorCode(data.name);
				UserInfo user = ResponseParser.parseUserInfo(data.name);

				if (errorcode != 0 || user == null) {

					Message msg1 = handler.obtainMessage();
					msg1.what = 1015;
					msg1.arg1 = errorcode;
					handler.sendMessage(msg1);
					return;
				}

				SessionManager.getInstance(MainActivity.this).setUserName(
						data.name);

				handler.sendEmptyMessage(1014);

				break;

		}
	}

	@Override
	public void onPushMessage(int msgId, String msg) {
		switch (msgId) {
			case 10001:
				refreshUnreadBadge();
				break;
			default:
				break;
		}
	}

	//	未读消息数量
	public void refreshUnreadBadge(){
		// The badge shows if any source has pending items, or if either of two flags has not yet
		// been set to true. The first flag's key is computed by SdCardUtil. With a brand new
		// install and no messages, the badge therefore still shows.
		boolean labelFlag = GetuiNotifier.getInstance().getReceivedMessages().size()>0 ||
				ConsultManager.getInstance(this).getSessionCount()>0 ||
				(EMChatManager.getInstance().getUnreadMsgsCount()>0) ||
				PetInfoStore.getInstance(this).getCount()>0 ||
				!PreferencesHelper.getBoolean(this, SdCardUtil.getStorageInfo(getApplicationContext()), false) ||
				!PreferencesHelper.getBoolean(this, "newbie_label_personal_newbie", false);
		bottomLayout.setPersonalUnreadMsgVisible(labelFlag);
		// personalFragment stays null until tab 3 is first opened. The exception that causes is
		// caught and ignored here, so the badge on the bar still updates.
		try{
			personalFragment.refreshNotificationBadge();		// 刷新我的未读小标志
		}catch(Exception e){
		}
	}

	// //////////////////////////////////// Session Listener
	// ////////////////////////////////////////

	@Override
	public void onLogout() {
	}

	@Override
	public void onBundleChanged(Bundle newBundle) {

		// The inviter dialog opens only for a logged-in session whose new bundle marks a new user.
		if (SessionManager.getInstance(this).isLoggedIn()
				&& newBundle != null
				&& newBundle.getBoolean("newuser_flag")) {

			showInviteDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("MainActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	/** 获取底bar */
	public MainBottomLayout getBottomLayout(){
		return bottomLayout;
	}

	@Override
	public void onBottomClick(int tabID) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Fragments are hidden and shown rather than replaced, so each tab keeps its state. Each
		// fragment is added and pushed to the back stack once, when first created.
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}

		this.currentTab = tabID;

		switch (tabID) {
			case 0:
				if (discoveryFragment == null) {
					discoveryFragment = new BlogContainerFragment();
					transaction.add(R.id.main_layout_content, discoveryFragment);
					transaction.addToBackStack(null);
				} else {
					transaction.show(discoveryFragment);
				}
				// commitAllowingStateLoss lets a tab switch commit even after the state has been
				// saved, accepting that the change may be lost on restore.
				transaction.commitAllowingStateLoss();
				currentFragment = discoveryFragment;
				try {
					SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
					// The key is the user id followed directly by the day in yyyy-MM-dd form.
					// showAd stores this key. Any failure here is printed and does not block the
					// tab switch.
					String date = BaseApplication.userId+dt.format(new Date());
					showAd(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				currentTab = 0;
				break;
			case 1:
				currentTab = 1;
				if (shoppingFragment == null) {
					shoppingFragment = new ShoppingFragment();
					transaction.add(R.id.main_layout_content, shoppingFragment);
					transaction.addToBackStack(null);
				} else {
					transaction.show(shoppingFragment);
				}
				transaction.commitAllowingStateLoss();
				currentFragment = shoppingFragment;
				break;
			case 2:
				currentTab = 3;
				if (serviceFragment == null) {
					serviceFragment = new ServDiscoveryFragment();
					transaction.add(R.id.main_layout_content, serviceFragment);
					transaction.addToBackStack(null);
				} else {
					transaction.show(serviceFragment);
				}
				transaction.commitAllowingStateLoss();
				currentFragment = serviceFragment;
				break;
			case 3:
				currentTab = 4;
				if (personalFragment == null) {
					Log.e("PetDebug","#######mPersonalFragment########");
					personalFragment = new PersonalFragment();
					transaction.add(R.id.main_layout_content, personalFragment);
					transaction.addToBackStack(null);
				} else {
					transaction.show(personalFragment);
				}
				transaction.commitAllowingStateLoss();
				currentFragment = personalFragment;
				break;
		}
	}

	private boolean adShown;			// 只显示一次

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both flags are written before super so that onCreate can read them back from the
		// restored bundle.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", accountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The badge refresh and the resume notice to the chat manager are skipped while a conflict
		// or account removal is pending.
		if (!isConflict && !accountRemoved) {
			refreshUnreadBadge();

			EMChatManager.getInstance().activityResumed();

		}
		// Paired with the removal in onStop, so chat events arrive only between onResume and
		// onStop.
		ChatHelper.getChatHelper().addEventListener(this);
		EMChat.getInstance().setAppInited();
		if (discoveryFragment != null) {
			discoveryFragment.updateBlogNewsNum();  //更新动态
		}
		com.stats.agent.Analytics.onPageStart("MainActivity");
		com.stats.agent.Analytics.onResume(this);
		
	}

	@Override
	protected void onStop() {
		HXGlobalUtils.setHasDone(false);
		ChatHelper.getChatHelper().removeEventListener(this);
		super.onStop();

	}

	// ==============================Connection change==============================

	@Override
	public void onConnectionError(int error) {
		// Error -1023 is ignored entirely. Error -1014 shows the conflict tip, and any other error
		// is only logged.
		if (error != -1023) {
			if (error == -1014) {
				// account conflict
				showConflictTip(getString(R.string.account_conflict_tips));
			} else {
				Log.e("huanxin", "##onDisconnected-ERROR##");
			}
		}
	}

	// ==========================Window focus changed to draw UI==================================================

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only once per activity instance, on the first gain of focus, after the layout is on
		// screen.
		if (!hasFocus || focusHandled) {
			return;
		}
		focusHandled = true;
		try {
			// A failed cache check is printed and does not stop the update check or the startup
			// task that follow.
			if (CacheUtil.isCacheOverLimit(this)) {
				new CacheManager(this).showClearCacheDialog(this);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		if (adManager == null) {
			// The update manager is created once and reused. checkCachedUpdate is called with true
			// here.
			adManager = new AppUpdateManager(this);
		}
		adManager.checkCachedUpdate(true);
		loadStartupData();
	}

}
