/*
 * Presents team entries in two linked pagers. Swiping the lower pager moves the upper one, which
 * cannot be swiped itself, and updates an "n/total" counter. onCreateView shows the list cached in
 * the "doctor_info" preferences and also starts a background fetch. DataManager calls onResponse,
 * which caches and parses the data and posts numbered messages to DoctorHandler. Once the user is
 * logged in, the big button reads the saved question status and requests doctor info, and the
 * small button opens the history screen. The DataManager listener is removed in onPause and added
 * again in onResume.
 */
package ideal.pet.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.adapter.DoctorPagerAdapter;
import ideal.pet.adapter.PageChangeListener;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.data.BlogParser;
import ideal.pet.data.BlogResponse;
import ideal.pet.data.BlogResponseListener;
import ideal.pet.data.DataManager;
import ideal.pet.data.DoctorInfo;
import ideal.pet.data.ListParser;
import ideal.pet.data.LoginChecker;
import ideal.pet.data.TreatItem;
import ideal.view.TreatViewPagaer;

import java.util.ArrayList;
import java.util.HashMap;

public class AskFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PageChangeListener,
		BlogResponseListener {
	private View rootView;

	private TreatViewPagaer topPager;
	TreatViewPagaer bottomPager;
	DataManager dataManager;
	DoctorPagerAdapter topAdapter, bottomAdapter;
	SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private TextView bigText, smallText;
	RelativeLayout loadingLayout;
	TextView loadingFail;
	AlertDialog detailDialog;

	private View dialogView;

	Activity activity;
	private int status;
	TextView statusText;
	AlertDialog dialog;
	String questionId;
	
	/**
	 * Shared by both adapters, so one clear and addAll in refreshDoctors updates both pagers.
	 */
	ArrayList<TreatItem> treatItems = new ArrayList<TreatItem>();
	String currentId = "";
	/**
	 * The total shown after the slash in statusText; refreshDoctors keeps it equal to
	 * treatItems.size().
	 */
	int itemCount = 0;
	private Handler handler = new DoctorHandler(this);

	
	private void initViews() {

		topPager = (TreatViewPagaer) rootView.findViewById(R.id.treat_ui_top_viewpager);
		bottomPager = (TreatViewPagaer) rootView.findViewById(R.id.treat_ui_bottom_viewpager);
		dataManager = DataManager.getInstance(getActivity());
		topAdapter = new DoctorPagerAdapter(getActivity(), treatItems, 1);
		bottomAdapter = new DoctorPagerAdapter(getActivity(), treatItems, 2);
		topPager.setAdapter(topAdapter);
		bottomPager.setAdapter(bottomAdapter);
		bottomPager.setOffscreenPageLimit(2);

		bigText = (TextView) rootView.findViewById(R.id.treat_ui_big_tv);
		smallText = (TextView) rootView.findViewById(R.id.treat_ui_small_tv);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.treat_ui_loading_layout);
		loadingFail = (TextView) rootView.findViewById(R.id.treat_ui_loading_fail);

		initPagers();

		detailDialog = new AlertDialog.Builder(getActivity()).create();
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog_layout, null);
		dialog.setView(dialogView);
		
		statusText = (TextView) rootView.findViewById(R.id.treat_ui_status_tv);

	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadDoctorInfo(String uid) {
		new Thread(new LoadDoctorInfoTask(this, uid)).start();
	}

	/**
	 * 向服务器发送是否结束会话
	 * 
	 */
	private void sendConsultEnd(String msg_id, String msg_content,
			int msg_status) {
		showDialog(getString(R.string.overing_treat));
		new Thread(new SendConsultEndTask(this, msg_id, msg_content, msg_status)).start();
	}

	/**
	 * 加载状态
	 * 
	 */
	private void loadStatus() {
		// Reads the saved question id and status; with no saved values questionId is null and
		// status is -1. The file name is matched exactly, including its trailing space.
		SharedPreferences statusPreferences = activity
				.getSharedPreferences("mTreat_share_status ",
						activity.MODE_PRIVATE);
		questionId = statusPreferences.getString("mQuestionid",
				null);
		status = statusPreferences.getInt("mStatus", -1);
	}

	/**
	 * Reuses the single dialog created in initViews, so only one progress message shows at a time.
	 */
	private void showDialog(String msg) {
		if (dialogView != null) {
			TextView msgText = (TextView) dialogView
					.findViewById(R.id.dialog_layout_tv);
			msgText.setText(msg);
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	
	private void initPagers() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度
		int height = metric.heightPixels; // 屏幕高度
		float density = metric.density; // 屏幕密度像素

		// Both pagers fill the screen width and are 10/16 of that width tall; a 1080-pixel-wide
		// screen gives 10*1080/16 = 675 pixels. The casts assume both pagers sit in a
		// LinearLayout.
		int realTopPagerAbsWidth = 10 * width / 16;
		int realTopPagerAbsHeight = 10 * width / 16;

		
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) topPager
				.getLayoutParams();
		LinearLayout.LayoutParams bottomLp = (android.widget.LinearLayout.LayoutParams) bottomPager
				.getLayoutParams();
		bottomLp.width = width;
		lp.width = width;
		bottomLp.height = realTopPagerAbsHeight;
		lp.height = realTopPagerAbsWidth;
		topPager.setLayoutParams(lp);
		bottomPager.setLayoutParams(bottomLp);
		
		// The top pager cannot be swiped; it moves only when onPageSelected copies the bottom
		// pager's position.
		topPager.setOnScroll(false);
	}

	
	private void bindListeners() {
		bottomPager.setOnPageChangeListener(this);
		topAdapter.setPageChangeListener(this);
		bigText.setOnClickListener(this);
		smallText.setOnClickListener(this);
		loadingFail.setOnClickListener(this);
	}

	
	/**
	 * Fills the pagers from the cache only. With no cached text, or text that fails to parse, the
	 * list is emptied and the loading layout stays visible. A list of exactly one entry turns off
	 * swiping of the bottom pager.
	 */
	private void refreshDoctors() {
		
		if (preferences == null) {
			preferences = getActivity().getSharedPreferences(
					"doctor_info", getActivity().MODE_PRIVATE);
		}
		String teaminfo = preferences.getString("doctor_info_in", null);
		ArrayList<TreatItem> list = new ArrayList<TreatItem>();
		if (teaminfo != null) {
			list = ListParser.parseTeamInfo(teaminfo);
		}
		treatItems.clear();
		if (list != null) {
			treatItems.addAll(list);
		}
		itemCount = treatItems.size();
		if (itemCount != 0) {
			loadingLayout.setVisibility(View.GONE);
		}
		topAdapter.notifyDataSetChanged();
		bottomAdapter.notifyDataSetChanged();
		if (treatItems.size() == 1) {
			bottomPager.setOnScroll(false);
		} else {
			bottomPager.setOnScroll(true);
		}
		// The numeric addition runs before the string join, so current item 2 with 5 entries shows
		// "3/5".
		statusText.setText(bottomPager.getCurrentItem() + 1 + "/" + itemCount);

	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadDoctors() {
		new Thread(new LoadDoctorsTask(this)).start();
	}
	
	private void openChat() {
		// 进入聊天页面
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		String title = getString(R.string.pet_treat_house);
		intent.putExtra("nick", title);
		intent.putExtra("avatarSmall", "");
		intent.putExtra("userId", "0");
		activity.startActivity(intent);
	}

	

	
	@Override
	public void onPageSelected(int arg0) {
		// Keeps the top pager in step with the bottom one and updates the counter. It then zooms
		// the visible image from 1 to 1.1 and back, 4000 ms each way, around the adapter's pivot,
		// which is given in pixels.
		synchronized (topPager) {
			topPager.setCurrentItem(arg0);
			statusText.setText(arg0 + 1 + "/" + itemCount);

			ImageView view = topAdapter.getImageView(arg0);
			float px = topAdapter.getPivotX(), py = topAdapter.getPivotY();
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, px, py);
			scaleAnimation.setDuration(4000);
			scaleAnimation.setRepeatCount(64453);
			scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
			
			if (view != null) {
				view.startAnimation(scaleAnimation);
			}
			
			// With more than one page, every cached bottom view is scrolled by the adapter's item
			// width: to +width when the last page is selected, otherwise to -width. A single page
			// leaves the views as they are.
			int childCount = bottomAdapter.getCount();
			double width = bottomAdapter.getItemWidth();
			if (childCount > 1) {
				if (childCount - 1 == arg0) {
					HashMap<Integer, View> map = bottomAdapter.getViews();
					for (int i = 0; i < childCount; i++) {
						View view2 = map.get(i);
						if (view2 != null) {
							view2.scrollTo((int) width, 0);
						}
					}
				} else {
					HashMap<Integer, View> map = bottomAdapter.getViews();
					for (int i = 0; i < childCount; i++) {
						View view2 = map.get(i);
						if (view2 != null) {
							view2.scrollTo((int) -width, 0);
						}
					}

				}
			}
		}
		if (treatItems != null && bottomPager != null) {
			// onResume calls this even when the list is empty, so index 0 can be out of range; the
			// exception is caught and currentId keeps its last value.
			try {
				currentId = treatItems.get(arg0).id;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onResponse(int type, BlogResponse response) {

		// Doctor list: the raw body is cached before parsing, then 1001 is posted on failure and
		// 1002 with the parsed list on success. The editor is created once and reused for later
		// responses.
		if (type == 65) {
			if (response == null) {
				handler.sendEmptyMessage(1001);
			} else {

				if (editor == null) {
					editor = preferences.edit();
				}
				editor.putString("doctor_info_in", response.data);
				editor.commit();
				ArrayList<TreatItem> list = ListParser.parseTeamInfo(response.data);
				if (list == null) {
					handler.sendEmptyMessage(1001);
				} else {
					Message message = handler.obtainMessage();
					message.what = 1002;
					message.obj = list;
					handler.sendMessage(message);
				}
			}
		} else if (type == 67) {
			// Doctor info: a null response posts 4002. Otherwise 4001 is posted carrying whatever
			// parseDoctorInfo returns as message.obj.
			if (response == null) {
				handler.sendEmptyMessage(4002);
			} else {
				DoctorInfo doctor = BlogParser.parseDoctorInfo(response.data);
				Message message = handler.obtainMessage();
				message.obj = doctor;
				message.what = 4001;
				handler.sendMessage(message);
			}
		} else if (type == 66) {
			// Consult end: only a body equal to "400" posts 4003; a null response or any other
			// body posts 4004.
			if (response == null) {
				handler.sendEmptyMessage(4004);
			} else {
				if (response.data.equals("400")) {
					handler.sendEmptyMessage(4003);
				} else {
					handler.sendEmptyMessage(4004);
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onFirstPage(int index) {
		// Only index 0 starts the zoom, using the same scale, duration and pivot as
		// onPageSelected.
		if (index == 0) {

			ImageView view = topAdapter.getImageView(index);
			float px = topAdapter.getPivotX(), py = topAdapter.getPivotY();
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, px, py);
			scaleAnimation.setDuration(4000);
			scaleAnimation.setRepeatCount(65543);
			scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
			if (view != null) {
				view.startAnimation(scaleAnimation);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The detail dialog's top item ends the saved question with status 2, which relies on
		// loadStatus having set questionId; the centre item opens the chat, and the bottom item
		// only closes the dialog.
		case R.id.detail_dialog_top_tv:
			detailDialog.dismiss();
			sendConsultEnd(questionId, "【咨询结论】已结束", 2);
			break;
		case R.id.detail_dialog_center_tv:
			detailDialog.dismiss();
			openChat();
			break;
		case R.id.detail_dialog_bottom_tv:
			detailDialog.dismiss();
			break;
		case R.id.treat_ui_big_tv:
			
			// loadStatus runs before the request so that questionId is ready if the consult is
			// ended later; a user who is not logged in goes to the login screen instead.
			if (LoginChecker.isLoggedIn(activity)) {
				loadStatus();
				loadDoctorInfo(BaseApplication.userId);
				showDialog(getString(R.string.connecting_custom));
			} else {
				intent.setClass(getActivity(), UserLoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.treat_ui_small_tv:
			if (LoginChecker.isLoggedIn(getActivity())) {
				intent.setClass(getActivity(), HistroyTreatActivtiy.class);
			} else {
				intent.setClass(getActivity(), UserLoginActivity.class);
			}
			getActivity().startActivity(intent);
			break;
		// Retries the fetch and replaces the failure text with the loading hint.
		case R.id.treat_ui_loading_fail:
			loadDoctors();
			loadingFail.setText(getString(R.string.loading_main_data_hint));
			break;
		default:
			break;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews and bindListeners run only on the first call; later calls reuse rootView as it
		// is.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_treat_ui, null);
			initViews();
			bindListeners();
		}
		// The fetch runs in the background while refreshDoctors shows the cached list immediately.
		// The listener is in place before the fetch starts, so a quick answer is not lost.
		dataManager.addListener(this);
		loadDoctors();
		refreshDoctors();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removed here and added again in onResume, so responses that arrive while the fragment is
		// paused are not delivered to it.
		dataManager.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the page logic again for the current page to restore the counter, the top pager's
		// position and the zoom after a pause.
		onPageSelected(bottomPager.getCurrentItem());
		dataManager.addListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
