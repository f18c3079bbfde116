/*
 * Settings screen. Its rows and switches report to onClick and onCheckedChanged. Notice and
 * Wi-Fi-only image choices are kept in a private preferences file, and sound and vibrate are also
 * mirrored into the chat SDK options and the HX model. Clearing the cache shows a progress dialog
 * and runs ClearCacheTask through TaskExecutor; the dialog closes when DELETE_SUCCESS reaches
 * RefreshHandler. Update checks go through AppUpdateManager, which answers in onVersionInfo, and
 * checkingUpdate separates a user-started check from the one at startup.
 */
package ideal.pet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.evnotor.ubk.sdk.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.AppUpdateManager;
import ideal.pet.api.CacheUtil;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskExecutor;
import ideal.pet.share.ShareHelper;
import ideal.util.PreferencesHelper;

import java.lang.ref.WeakReference;

public class SettingsActivity extends DialogActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AppUpdateManager.OnVersionInfoListener {
	
	/**
	 * Both are created lazily, in onCreate or on the first toggle; the editor is reused and
	 * committed after every change.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Set only by the check-update row. While it is true, a result with no newer version shows a
	 * "no update" toast once, and then the flag is reset.
	 */
	private boolean checkingUpdate = false;
	/**
	 * Package-visible so ClearCacheTask can post DELETE_SUCCESS to it.
	 */
	RefreshHandler handler = new RefreshHandler(this);

	private AlertDialog alertDialog;
	/**
	 * The dialog is built once and reused. Its layout and "deleting" text are set after show() on
	 * every call, so each reuse shows the progress view.
	 */
	private void showProgressDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCanceledOnTouchOutside(false);
		}
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView txt = (TextView) window.findViewById(R.id.dialog_content);
		txt.setText(R.string.deleteing);
	}

	/**
	 * Only opens the dialer with the number filled in; it does not place the call. Any exception,
	 * such as no app handling ACTION_DIAL, is swallowed, so the tap then does nothing.
	 */
	private void dialPhone(String phoneNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void dismissProgressDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * The preference key is the getStorageInfo string, the same key the version-notes row sets to
	 * true when opened. Until that happens, the badge stays visible.
	 */
	private void updateUnreadBadge() {
		if (PreferencesHelper.getBoolean(this,
				SdCardUtil.getStorageInfo(getApplicationContext()), false)) {
			versionUnreadBadge.setVisibility(View.GONE);
		} else {
			versionUnreadBadge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The update label starts with the getStorageInfo text, the same text onVersionInfo restores
	 * when no newer version exists.
	 */
	private void refreshLabels() {
		checkUpdateLabel.setText(SdCardUtil.getStorageInfo(getApplicationContext()));
		clearLabel.setText(getCacheSize());
	}

	/**
	 * Only the confirm button acts, through LogoutClickListener. Cancel or back just closes the
	 * dialog.
	 */
	private void showLogoutConfirm(String content) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new LogoutClickListener(this))
				.setTitle(getString(R.string.tips))
				.setMessage(content)
				.create();

		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	private ImageView versionUnreadBadge;

	private RelativeLayout btnCheckUpdate;
	private RelativeLayout btnDisplayPicOnlyWifi;
	private RelativeLayout btnReceiveNewsSound;
	private RelativeLayout btnReceiveNewsVibrate;
	private RelativeLayout btnFeedback;
	private RelativeLayout btnShare;
	private RelativeLayout btnClearCache;
	private RelativeLayout btnCustomPhone;
	private RelativeLayout btnAbout;
	private RelativeLayout btnRegulation;
	private RelativeLayout btnLogout;
	private TextView checkUpdateLabel;
	private TextView clearLabel;
	private TextView customPhoneLabel;

	private EMChatOptions chatOptions;
	private HXSDKModel hxModel;

	public SwitchCompat displayPicSwitch = null;
	public SwitchCompat receiveSoundSwitch = null;
	public SwitchCompat receiveVibrateSwitch = null;

	/**
	 * Every row, the version-notes row included, sends clicks to onClick, and the three switches
	 * send toggles to onCheckedChanged. These listeners are attached before onCreate sets the
	 * switch states.
	 */
	private void initViews() {
		btnCheckUpdate = (RelativeLayout) findViewById(R.id.btn_checkupdate);
		btnDisplayPicOnlyWifi = (RelativeLayout) findViewById(R.id.btn_displaypic_only_wifi);
		btnReceiveNewsSound = (RelativeLayout) findViewById(R.id.btn_receive_news_sound);
		btnReceiveNewsVibrate = (RelativeLayout) findViewById(R.id.btn_receive_news_vibrate);
		btnFeedback = (RelativeLayout) findViewById(R.id.btn_feedback);
		btnShare = (RelativeLayout) findViewById(R.id.btn_share);
		btnClearCache = (RelativeLayout) findViewById(R.id.btn_clear_cache);
		btnCustomPhone = (RelativeLayout) findViewById(R.id.btn_customphone);
		btnAbout = (RelativeLayout) findViewById(R.id.btn_about);
		btnRegulation = (RelativeLayout) findViewById(R.id.btn_regulation);
		btnLogout = (RelativeLayout) findViewById(R.id.btn_logout);
		
		versionUnreadBadge = (ImageView) findViewById(R.id.version_desc_unread);
		findViewById(R.id.btn_versino_desc).setOnClickListener(this);
		btnCheckUpdate.setOnClickListener(this);
		btnDisplayPicOnlyWifi.setOnClickListener(this);
		btnReceiveNewsSound.setOnClickListener(this);
		btnReceiveNewsVibrate.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnClearCache.setOnClickListener(this);
		btnCustomPhone.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnRegulation.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		checkUpdateLabel = (TextView) findViewById(R.id.btn_checkupdate_label);
		clearLabel = (TextView) findViewById(R.id.btn_clear_label);
		customPhoneLabel = (TextView) findViewById(R.id.btn_customphone_label);

		displayPicSwitch = (SwitchCompat) findViewById(R.id.settings_switch_displaypic);
		receiveSoundSwitch = (SwitchCompat) findViewById(R.id.settings_switch_receive_news_sound);
		receiveVibrateSwitch = (SwitchCompat) findViewById(R.id.settings_switch_receive_news_vibrate);

		receiveSoundSwitch.setOnCheckedChangeListener(this);
		receiveVibrateSwitch.setOnCheckedChangeListener(this);
		displayPicSwitch.setOnCheckedChangeListener(this);

		// The logout row is shown only while a session is logged in.
		if(SessionManager.getInstance(this).isLoggedIn()){
			btnLogout.setVisibility(View.VISIBLE);
		}else{
			btnLogout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns an empty string if measuring the cache throws, so the label goes blank instead of
	 * the screen failing.
	 */
	private String getCacheSize() {
		String cacheSize = "";
		try {
			cacheSize = CacheUtil.getCacheSizeText(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheSize;
	}

	private void shareApp() {
		ShareHelper helper = new ShareHelper(this);
		// The share title joins the app name and its description with a dash. The introduction, a
		// logo image address and the download URL are passed as the remaining share fields.
		helper.setShareContent(getString(R.string.app_name) + "——" + getString(R.string.menwoodesc),
				getString(R.string.mengwo_introduction),
				"http://petapp.example/web/images/petapp_logo.png",
				getString(R.string.mengwo_download_url));
		helper.showShareDialog();
	}

	private AppUpdateManager updateChecker;

	/**
	 * The order matters: initViews must run before refreshLabels and before the switches are set,
	 * because both use the views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		}
		updateChecker = new AppUpdateManager(this);
		updateChecker.setListener(this);
		initViews();
		refreshLabels();
		checkingUpdate = false;
		// checkingUpdate was cleared just above, so if this startup check finds no newer version,
		// onVersionInfo shows no toast.
		updateChecker.checkCachedUpdate(false);

		//msg details
		chatOptions = EMChatManager.getInstance().getChatOptions();
		hxModel= HXSDKHelper.getInstance().getModel();
		if (prefs == null)
			prefs = this.getSharedPreferences("setting_info ", Context.MODE_PRIVATE);
		// The listeners are already attached, so any setChecked that changes a switch runs
		// onCheckedChanged. That handler writes the value back and uses chatOptions and hxModel,
		// so both must be assigned above first. The defaults are sound on, vibrate on and
		// Wi-Fi-only images off.
		receiveSoundSwitch.setChecked(prefs.getBoolean("sound", true));
		receiveVibrateSwitch.setChecked(prefs.getBoolean("vibrate", true));
		displayPicSwitch.setChecked(prefs.getBoolean("display_pic_only_wifi", false));
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (prefs == null)
			prefs = getSharedPreferences("setting_info ", Context.MODE_PRIVATE);
		if (prefsEditor == null)
			prefsEditor = prefs.edit();

		// Each notice switch updates three places in order: the SDK's chat options, which are pushed
		// back to EMChatManager, then the HX model, then the stored preference.
		switch (buttonView.getId()) {
		// Images are kept from the network only when Wi-Fi-only is on and the device is not on
		// Wi-Fi right now. For example, on over mobile data gives deny true, on over Wi-Fi gives
		// false, and off always gives false.
		case R.id.settings_switch_displaypic:
			prefsEditor.putBoolean("display_pic_only_wifi", isChecked);
			ImageLoader.getInstance().denyNetworkDownloads(isChecked && !NetworkUtils.isWifi(this));
			break;
		case R.id.settings_switch_receive_news_sound:
			if (isChecked) {
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);	
				hxModel.setSettingMsgSound(true);
				prefsEditor.putBoolean("sound", true);
				

			} else {			
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);	
				hxModel.setSettingMsgSound(false);
				prefsEditor.putBoolean("sound", false);

			}
			break;
		case R.id.settings_switch_receive_news_vibrate:
			if (isChecked) {
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);	
				hxModel.setSettingMsgVibrate(true);
				prefsEditor.putBoolean("vibrate", true);

			} else {
				chatOptions.setNoticedByVibrate(false);
			    EMChatManager.getInstance().setChatOptions(chatOptions);	
				hxModel.setSettingMsgVibrate(false);
				prefsEditor.putBoolean("vibrate", false);

			}
			break;

		default:
			break;
		}
		// One commit serves every branch; the default case commits with nothing changed.
		prefsEditor.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_checkupdate:
			// Marks this as a user check, so that a "no update" result shows a toast.
			checkingUpdate = true;
			updateChecker.checkCachedUpdate(true);
			break;
			
		case R.id.btn_versino_desc:
			Analytics.onEvent(this, "versino_desc");
			Intent intentWebView = new Intent();
			intentWebView.setClass(this, WebViewActivity.class);
			intentWebView.putExtra("web_url", "http://api.petapp.example/pethouse/help/version/v2_4_2.html");
			intentWebView.putExtra("menuenable", false);
			startActivity(intentWebView);
			// Marks the version notes as read under the getStorageInfo key. updateUnreadBadge
			// hides the badge on the next onResume.
			PreferencesHelper.putBoolean(this, SdCardUtil.getStorageInfo(this), true);
			break;
		case R.id.btn_displaypic_only_wifi:
			// A row tap only flips its switch; the switch change then runs onCheckedChanged, which
			// saves the choice.
			displayPicSwitch.setChecked(!displayPicSwitch.isChecked());
			
			break;

		case R.id.btn_receive_news_sound:
			receiveSoundSwitch.setChecked(!receiveSoundSwitch.isChecked());
			break;
		case R.id.btn_receive_news_vibrate:
			receiveVibrateSwitch.setChecked(!receiveVibrateSwitch.isChecked());
			break;
		case R.id.btn_feedback:
			Intent i = new Intent();
			i.setClass(this, FeedBackActivity.class);
			startActivity(i);
			break;
		case R.id.btn_share:
			Analytics.onEvent(this, "Share_app");
			shareApp();
			break;
		case R.id.btn_clear_cache:
			// The dialog stays up until ClearCacheTask posts DELETE_SUCCESS to handler.
			showProgressDialog();
			TaskExecutor.execute(new ClearCacheTask(this));
			break;
		case R.id.btn_customphone:
			// Dials whatever text the label shows at that moment.
			dialPhone(customPhoneLabel.getText().toString());
			break;
		case R.id.btn_regulation:
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("web_url", "http://api.petapp.example/pethouse/help/community_standard.html"));
			break;

		case R.id.btn_about:
			Analytics.onEvent(this, "about_menwoo");
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_logout:
			showLogoutConfirm(getString(R.string.setting_logout));
			break;

		default:
			break;
		}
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
		// Runs on every resume, so coming back from the version notes hides the badge.
		updateUnreadBadge();
	}

	@Override
	public void onVersionInfo(AppUpdateManager.VersionInfo info) {
		// A null info changes nothing. For example, versionCode 25 against an installed 24 shows
		// the new version name in orange. An equal or lower code restores the gray default text,
		// and only for a user-started check it shows the toast and clears the flag.
		if (info != null) {
			if (info.versionCode > getVersionCode(this)) {
				checkUpdateLabel.setTextColor(getResources().getColor(R.color.orange_top_bar));
				checkUpdateLabel.setText(getString(R.string.new_version, info.versionName));
			} else {
				checkUpdateLabel.setTextColor(getResources().getColor(R.color.gray));
				checkUpdateLabel.setText(SdCardUtil.getStorageInfo(getApplication()));
				if (checkingUpdate) {
					Toast.makeText(this, R.string.update_none, Toast.LENGTH_SHORT).show();
					checkingUpdate = false;
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it
	 * handles messages on that thread's looper. Messages are ignored once the weak reference to
	 * the activity has been cleared.
	 */
	class RefreshHandler extends Handler {
		private final WeakReference<Activity> ref;

		public RefreshHandler(Activity activity) {
			ref = new WeakReference<Activity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ref.get() != null) {
				switch (msg.what) {
				case ClearCacheTask.DELETE_SUCCESS:
					dismissProgressDialog();
					// Measures the cache again after the clear, so the label shows the size that
					// is left.
					clearLabel.setText(getCacheSize());
					break;
				default:
					break;
				}
			}
		}
	}

}
