/*
 * Hosts a three-tab pager of blog feeds with a tab strip, an edit button that opens a post-type
 * picker, a help button that only the second tab shows, and an unread-session badge. Posting
 * choices are gated by login: the first two open the send screen, and the third first needs camera
 * and audio runtime permissions. Permission replies arrive in onRequestPermissionsResult, keyed 12
 * for location/storage/phone state and 13 for camera/audio. The pager adapter keeps its three
 * fragments in fields, so new posts, forwarded results and location start reach those same
 * instances.
 */
package ideal.pet.discovery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.BaseFragment;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.ConsultManager;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.discovery.ui.send.SendBlogActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.video.ui.MediaRecorderActivity;
import ideal.util.Logger;
import ideal.util.PreferencesHelper;
import ideal.view.MessageDialogs;
import ideal.view.guide.GuideDialogManager;

import java.util.ArrayList;

public class BlogContainerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		PopupSelector.ItemSelectListener {

	private View rootView;
	private ViewPager viewPager;
	private BlogPagerAdapter pagerAdapter;
	private BlogFragment nearBlogFragment;
	private BlogFragment bestBlogFragment;
	private BlogFragment focusBlogFragment;

	private TextView blogNewsNum;
	private RelativeLayout blogNewsLayout;
	private ImageView editButton;
	private ImageView helpButton;
	private Activity activity;
	private TabLayout tabLayout;

	/**
	 * Shows tabTitles as a choice list; the chosen index comes back through onItemSelected.
	 */
	private PopupSelector actionHelper = new PopupSelector();


	/**
	 * The index in this array is the position onItemSelected switches on: 0 and 1 open the send
	 * screen, 2 starts the video path.
	 */
	String[] tabTitles = {
			"拍照",
			"相册",
			"小视频"
	};

	/**
	 * Position 1 is the tab backed by bestBlogFragment (see getItem), so only that tab shows the
	 * help button; every other position hides it.
	 */
	private void updateHelpVisibility(int position) {
		if (position == 1) {
			this.helpButton.setVisibility(View.VISIBLE);
		} else {
			this.helpButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onCreateView only when the root is first inflated; the pager and tab strip are
	 * wired later, in onActivityCreated.
	 */
	private void initViews(View rootView) {
		blogNewsLayout = (RelativeLayout) rootView
				.findViewById(R.id.blog_news);
		blogNewsLayout.setOnClickListener(this);
		blogNewsNum = (TextView) rootView
				.findViewById(R.id.blog_news_num);

		editButton = (ImageView) rootView.findViewById(R.id.edit_btn);
		editButton.setOnClickListener(this);
		helpButton = (ImageView) rootView.findViewById(R.id.help_btn);
		helpButton.setOnClickListener(this);

		tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
	}

	/**
	 * Defers the guide until the view has been laid out, because it needs the view's screen
	 * position and measured size; if the observer is not alive, no guide is queued.
	 */
	private void addGuideLayoutListener(View view){
		if(view!=null){
			ViewTreeObserver vto = view.getViewTreeObserver();
			if(vto.isAlive()){
				vto.addOnGlobalLayoutListener(new BlogLayoutListener(this, view));
			}
		}
	}

	private void startMediaRecorder() {
		Intent intent= new Intent(activity.getApplicationContext(), MediaRecorderActivity.class);
		// Request code 11 is also used for the send screen, so both results reach onActivityResult
		// and are forwarded to the current tab's fragment.
		startActivityForResult(intent, 11);
	}

	private void requestLocationAndStoragePermissions(){
		// Asks once, under code 12, for whichever of location, storage and phone state are not yet
		// held; if all are held, or runtime permissions are not supported, nothing is requested.
		if(DeviceInfo.supportsRuntimePermissions()){
			ArrayList<String> permissionArrayList = new ArrayList<>();
			ArrayList<String> requestArrayList = new ArrayList<>();
			permissionArrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			permissionArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionArrayList.add(Manifest.permission.READ_PHONE_STATE);
			for (String permission : permissionArrayList) {
				if (!hasPermission(permission)) {
					requestArrayList.add(permission);
				} else {
					if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
					}
				}
			}
			if (!requestArrayList.isEmpty()) {
				String[] strings = requestArrayList.toArray(new String[0]);
				askPermissions(strings, 12);
			}
		}
	}

	/**
	 * 请求视频权限
	 */
	private void requestCameraPermissions(){
		// Without runtime permissions the recorder starts at once.
		if(!DeviceInfo.supportsRuntimePermissions()){
			startMediaRecorder();
		}else{
			boolean cameraOpen = hasPermission(Manifest.permission.CAMERA);
			boolean audioOpen = hasPermission(Manifest.permission.RECORD_AUDIO);
			if(cameraOpen && audioOpen){
				startMediaRecorder();
			}else{
				// onRequestPermissionsResult stores true for every permission that has been
				// through a request, so false here means it was never asked.
				boolean cameraNeverAsk = PreferencesHelper.getBoolean(activity, Manifest.permission.CAMERA, false);
				boolean audioNeverAsk = PreferencesHelper.getBoolean(activity, Manifest.permission.RECORD_AUDIO, false);
				boolean cameraPermitted = shouldShowPermissionRationale(Manifest.permission.CAMERA);
				boolean audioPermitted = shouldShowPermissionRationale(Manifest.permission.RECORD_AUDIO);

				boolean cameraChecked = true;
				boolean audioChecked = true;

				if(!cameraOpen){
					// A missing permission stays askable when the rationale flag and the stored
					// flag agree. Trace: first time both are false, XOR is false, so it is
					// requested; after one refusal both are true, so it is requested again; once
					// the platform stops giving a rationale for an already-asked permission, the
					// values are false and true, XOR is true, and the dialog is shown.
					if(cameraPermitted ^ cameraNeverAsk){
						cameraChecked = false;
					}
				}
				if(!audioOpen){
					if(audioPermitted ^ audioNeverAsk){
						audioChecked = false;
					}
				}
				Logger.warn("Ivanwu",  cameraChecked+"__"+audioChecked);
				// Only the missing permissions are requested, under code 13; if either fails the
				// check, nothing is requested and the confirm dialog is shown instead.
				if(cameraChecked && audioChecked){
					ArrayList<String> requestArrayList = new ArrayList<>();
					if(!cameraOpen){
						requestArrayList.add(Manifest.permission.CAMERA);
					}
					if(!audioOpen){
						requestArrayList.add(Manifest.permission.RECORD_AUDIO);
					}
					if (!requestArrayList.isEmpty()) {
						String[] strings = requestArrayList.toArray(new String[0]);
						askPermissions(strings, 13);
					}
				}else{
					showConfirmDialog(R.string.camera_permission_error1, R.string.cancel, R.string.open);
				}
			}
		}
	}

	/**
	 * Exposes the guide queue that BlogLayoutListener fills.
	 */
	public GuideDialogManager getLoadingDialog() {
		return loadingDialog;
	}

	@Override
	public void onItemSelected(int position, Bundle extra) {
		// Login is checked before the switch, so a logged-out user gets the login screen whichever
		// item was picked.
		if (!SessionManager.getInstance(this.activity).isLoggedIn()) {
			startActivity(new Intent(activity.getApplicationContext(), UserLoginActivity.class));
		} else {
			switch (position) {
				case 0:
					Intent intent = new Intent(activity.getApplicationContext(), SendBlogActivity.class);
					intent.putExtra("send_select", 0);
					startActivityForResult(intent, 11);
					break;
				case 1:
					intent = new Intent(activity.getApplicationContext(), SendBlogActivity.class);
					intent.putExtra("send_select", 1);
					startActivityForResult(intent, 11);
					break;
				case 2:
					requestCameraPermissions();
					break;
				default:
			}

		}
	}

	/**
	 * A null intent does nothing.
	 */
	public void handleNewItemResult(Intent data) {
		if (data != null) {
			// A completed-task flag first shows a value dialog with the task type and points.
			if (data.getBooleanExtra("isFinishTask", false)) {
				String content = data.getStringExtra("task_type");
				String point = data.getStringExtra("task_point");
				MessageDialogs.showValueDialog(activity, content, point, content, 0);
			}
			BlogItem entity = (BlogItem) data.getSerializableExtra("newItem");
			// A new post goes only to the tab-0 fragment and is skipped if that fragment was never
			// created. Its nickname and avatar are overwritten with the current user's before it
			// is put at the top and the list is refreshed.
			if (entity != null && nearBlogFragment != null) {
				updateHelpVisibility(0);
				entity.nickname = BaseApplication.getCurrentUser().getNickname();
				entity.avatar = BaseApplication.getCurrentUser().getAvatarSmall();
				nearBlogFragment.addBlogAtTop(entity);
				nearBlogFragment.refreshBlogAdapter();
			}
		}
	}

	/**
	 * Example: 150 sessions shows "99+", 7 shows "7", and 0 or fewer hides the badge.
	 */
	public void updateBlogNewsNum() {
		int count = ConsultManager.getInstance(activity).getSessionCount();
		if (count > 0) {
			String countText = String.valueOf(count);
			if (count > 99) {
				countText = "99+";
			}
			blogNewsNum.setText(countText);
			blogNewsNum.setVisibility(View.VISIBLE);
		} else {
			blogNewsNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment manager makes the tab fragments belong to this fragment rather than
		// the host activity.
		pagerAdapter = new BlogPagerAdapter(getChildFragmentManager());

		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(this);
		tabLayout.setupWithViewPager(viewPager);

		// The flag is written before the guide is queued, so the guide is attempted only once
		// while the stored preference remains.
		if(!PreferencesHelper.getBoolean(activity, "newbie_guide_editBlog", false)){
			PreferencesHelper.putBoolean(activity, "newbie_guide_editBlog", true);
			addGuideLayoutListener(editButton);
		}

		// Runs on every onActivityCreated, but only permissions not yet held are requested.
		requestLocationAndStoragePermissions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Ivanwu", "=====container onActivityResult====");
		if (pagerAdapter != null && viewPager != null) {
			// getItem returns the cached fragment for the current page, so only the visible tab
			// receives the result.
			Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
			if (fragment instanceof BlogFragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for context calls; onCreate relies on it, and the fragment lifecycle runs onAttach
		// first.
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_btn:
				Analytics.onEvent(activity, "send_blog_pre");
				if (SessionManager.getInstance(activity).isLoggedIn()) {
					// A logged-in user gets the three-choice picker; anyone else is sent to login.
					actionHelper.show(activity, tabTitles, this);
				} else {
					startActivity(new Intent(activity, UserLoginActivity.class));
				}
				break;
			case R.id.help_btn:
				startActivity(new Intent(activity, WebViewActivity.class).
						putExtra("web_url", "http://api.example/help/evaluation_standard.html"));
				break;
			case R.id.blog_news:
				if (SessionManager.getInstance(activity.getApplicationContext()).isLoggedIn()) {
					startActivity(new Intent(activity, NotiBlogHistoryActivity.class));
				} else {
					startActivity(new Intent(activity, UserLoginActivity.class));
				}
				break;
		}
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses activity, which onAttach has already set.
		loadingDialog = new GuideDialogManager(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			// The root is inflated once and reused whenever the view is rebuilt, so initViews and
			// its click listeners run only once.
			rootView = inflater.inflate(R.layout.fragment_blog_container, container, false);
			initViews(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (viewPager != null) {
			// Clearing listeners keeps a reused root from registering this fragment twice when
			// onActivityCreated adds it again.
			viewPager.clearOnPageChangeListeners();
			viewPager.removeAllViews();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The only effect of a page change is the help button's visibility.
		updateHelpVisibility(position);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int len = permissions.length;
		StringBuffer setting_entry= null;
		boolean flag = true;
		for (int i = 0; i < len; i++) {
			String permission = permissions[i];
			// Each permission in the reply gets its stored flag set, granted or not;
			// requestCameraPermissions reads these flags to tell a first ask from a repeat.
			PreferencesHelper.putBoolean(activity, permission, true);
			if(requestCode == 12){
				// Under code 12, only a location grant has an effect: it starts locating in the
				// tab-0 fragment if that fragment exists.
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
						Logger.info("Ivanwu", permission + " was granted");
						if(nearBlogFragment != null){
							nearBlogFragment.startLocate();
						}
					}
				} else {
					Logger.warn("Ivanwu", permission + " was denied");
					if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
					}
				}
			}else if(requestCode == 13){
				// Under code 13, flag stays true only if every result is granted; the names of
				// refused camera, audio or storage permissions are appended for the message.
				if(setting_entry == null){
					setting_entry = new StringBuffer();
				}
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					flag &= true;
				}else {
					flag = false;
					if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
						setting_entry.append(getString(R.string.camera));
					}else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
						setting_entry.append(getString(R.string.audio_recorder));
					}else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						setting_entry.append(getString(R.string.storage));
					}
				}
				// The decision waits for the last entry. Example: camera granted and audio refused
				// gives flag false and a toast naming the audio recorder; both granted starts the
				// recorder. An empty reply does neither.
				if (i == len - 1) {
					if(flag){
						startMediaRecorder();
					}else{
						Toast.makeText(activity, getString(R.string.camera_permission_error, setting_entry.toString()), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Created in onCreate; BlogLayoutListener queues guides into it.
	 */
	GuideDialogManager loadingDialog = null;

	/**
	 * Fragments are created lazily and kept in the outer fields, so each position always gets the
	 * same instance back.
	 */
	private class BlogPagerAdapter extends FragmentStatePagerAdapter {
		public BlogPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Three pages, matching the three cached fragments and titles.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			BlogFragment myBlogFragment;
			// Position 1 uses newInstance(2) and position 2 uses newInstance(1); getPageTitle goes
			// by position, not by this argument.
			if (position == 0) {
				if (null == nearBlogFragment) {
					nearBlogFragment = BlogFragment.newInstance(0);
				}
				myBlogFragment = nearBlogFragment;
			} else if (position == 1) {
				if (null == bestBlogFragment) {
					bestBlogFragment = BlogFragment.newInstance(2);
				}
				myBlogFragment = bestBlogFragment;
			} else {
				if (null == focusBlogFragment) {
					focusBlogFragment = BlogFragment.newInstance(1);
				}
				myBlogFragment = focusBlogFragment;
			}

			return myBlogFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 or 1 gets the focus title.
			return (position == 0) ? getString(R.string.blog_near)
					: ((position == 1) ? getString(R.string.blog_best)
					: getString(R.string.blog_focus));
		}
	}
}
