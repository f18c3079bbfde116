/*
 * Shows a doctor's page in a WebView and runs a consultation flow from it. The page address and
 * ids come from a CommunityItem intent extra. Tapping the ask view sends users to login when
 * ShopChecker reports false; otherwise it starts a background consult request. TreatmentManager
 * reports request results through onResult, which only turns them into handler messages. Buttons
 * of the result dialog can close the consultation with a background request, open a chat, or just
 * close the dialog.
 */
package ideal.pet.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.ShopChecker;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.model.CommunityItem;
import ideal.pet.model.UserSettings;

/**
 * ResultCallback makes onResult the entry point for TreatmentManager results once bindListeners
 * has registered this activity.
 */
public class TreatDoctorWeb extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	private String doctorId = "";
	private String itemTitle;
	private ScrollView container;
	private WebView webView;
	private RelativeLayout loadingLayout;
	private TextView askTv;

	CommunityItem item;
	UserSettings doctor;
	TreatmentManager consultManager;

	AlertDialog connectingDialog;
	AlertDialog resultDialog;
	SharedPreferences prefs;
	private ProgressBar loadingBar;
	private View dialogView;
	String consultId;

	/**
	 * onResult only posts message codes and parsed objects here instead of touching views itself.
	 */
	private Handler handler = new TreatDoctorHandler(this);

	private void initViews() {
		container = (ScrollView) findViewById(R.id.container);
		askTv = (TextView) findViewById(R.id.doctor_layout_ask_tv);
		// The WebView is built from the application context and added to the ScrollView only once,
		// and reused if it already exists.
		if (webView == null) {
			webView = new WebView(getApplicationContext());
			container.addView(webView);
		}
		webView.setWebViewClient(new PageEventClient());
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		loadingLayout = (RelativeLayout) findViewById(R.id.doctor_layout_layout);
		// Created here, so initViews must run before bindListeners, which registers this activity
		// on it.
		consultManager = TreatmentManager.createOssService(this);
		loadingLayout.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);

		// One dialog is reused for every progress message; showProgressDialog swaps the text in
		// its inflated view before showing it.
		connectingDialog = new AlertDialog.Builder(this).create();
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.my_dialog_layout, null);
		connectingDialog.setView(dialogView);

		resultDialog = new AlertDialog.Builder(this).create();
	}

	/**
	 * The request runs on a new thread with the session token as its tag, and its result comes
	 * back through onResult.
	 */
	private void connectService(String tag) {
		showProgressDialog(getString(R.string.connecting_custom));
		Thread thread = new Thread(new TreatDoctorQuestionRunnable(this, tag));
		thread.start();
	}

	private void bindListeners() {
		askTv.setOnClickListener(this);
		consultManager.addListener(this);
	}

	/**
	 * Status 2 with the fixed conclusion text is what the top dialog button sends to close the
	 * consultation.
	 */
	private void finishConsult(String consultId, String content, int status) {
		showProgressDialog(getString(R.string.overing_treat));
		Thread thread = new Thread(new TreatDoctorRequestRunnable(this, consultId,
				content, status));
		thread.start();
	}

	private class PageEventClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideLoadingOnError();
		}
	}

	private void hideLoadingOnError() {
		loadingLayout.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	private void showProgressDialog(String content) {
		if (dialogView != null) {
			TextView contentTv = (TextView) dialogView
					.findViewById(R.id.dialog_layout_tv);
			contentTv.setText(content);
		}
		if (connectingDialog != null) {
			connectingDialog.show();
		}
	}

	private void openChat() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("nick", doctor.path);
		intent.putExtra("avatarSmall", doctor.remark);
		intent.putExtra("userId", doctor.url);
		intent.putExtra("doctor", item.status);
		startActivity(intent);
	}

	@Override
	public void onResult(int whichService, TaskHolder holder) {
		// 68: consult connection result, 69: finish consult result
		if (whichService == 68) {
			if (holder == null) {
				handler.sendEmptyMessage(5002);
			} else {
				UserSettings result = JsonParser.parseConsult(holder.name);
				Message message = handler.obtainMessage();
				message.obj = result;
				message.what = 5001;
				handler.sendMessage(message);
			}
		} else if (whichService == 69) {
			if (holder == null) {
				handler.sendEmptyMessage(5004);
			} else {
				Log.w("PETLOG", "run the post ---->"+holder.name);
				if (holder.name.equals("400")) {
					handler.sendEmptyMessage(5003);
				} else {
					handler.sendEmptyMessage(5004);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_layout_ask_tv:
			// When ShopChecker reports false, the user is sent to login and no request is made.
			if (!ShopChecker.isShopEnabled(this)) {
				Intent intent = new Intent();
				intent.setClass(this, UserLoginActivity.class);
				startActivity(intent);
			} else {
				connectService(SessionManager.getInstance(this).getToken());
				// connectService has already shown the same dialog with the connecting string, so
				// this call only replaces its text, and this text is what stays on screen.
				showProgressDialog("正在联系客服");
			}
			break;
		// The top button ends the consultation, the center one opens a chat, and the bottom one
		// just closes the result dialog.
		case R.id.detail_dialog_top_tv:
			resultDialog.dismiss();
			finishConsult(consultId, "【咨询结论】已结束", 2);
			break;
		case R.id.detail_dialog_center_tv:
			resultDialog.dismiss();
			openChat();
			break;
		case R.id.detail_dialog_bottom_tv:
			resultDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treat_doctor_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// 关于网页视图的操作
		if (item == null) {
			item = (CommunityItem) getIntent()
					.getSerializableExtra("item");
		}
		initViews();
		bindListeners();
		// With no item extra, nothing is loaded and the loading overlay stays visible, because
		// only page callbacks hide it.
		if (item != null) {
			webView.loadUrl(item.contact);
			itemTitle = item.avatarUrl;
			doctorId = item.nick;
			Log.w("PETLOG", "run the item ----->"+item.contact);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the manager stops calling onResult for a destroyed activity.
		consultManager.removeListener(this);
		if (webView != null) {
			// The view is detached from the ScrollView before it is destroyed, and the field is
			// cleared afterwards.
			container.removeView(webView);
			webView.removeAllViews();
			webView.clearHistory();
			// freeMemory is called only on API levels below 16.
			if (Build.VERSION.SDK_INT < 16) {
				webView.freeMemory();
			}
			webView.clearCache(false);
			webView.destroy();
			webView = null;
		}
	}
}
