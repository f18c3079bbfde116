/*
 * Shows the user's treatment history as a pull-to-refresh list that pages by record offset, with
 * long-press to delete an entry. Loading and deletion run on background threads. TreatmentManager
 * reports to onResult, which posts numbered messages to HistoryTreatHandler. The fields offset and
 * reachedEnd carry paging state between onResult and the pull gestures. The first load starts in
 * onStart when the list is empty. A callback from TreatDetailActivity reloads from the start.
 */
package ideal.pet.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.stats.agent.Analytics;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.adapter.TreatHistoryAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.ShopChecker;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.model.PetRecord;
import ideal.view.MyListView;

import java.util.ArrayList;

public class HistroyTreatActivtiy extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener,
		OnRefreshListener2<ScrollView>, ResultCallback, TreatDetailActivity.TreatCallback {
	/**
	 * Created in initViews, which must run before initListeners registers this screen with it.
	 */
	TreatmentManager dataManager;
	PullToRefreshScrollView scrollView;
	TreatHistoryAdapter adapter;
	RelativeLayout loadingLayout;
	private TreatDetailActivity detailHelper;
	RelativeLayout noTreatLayout;
	private ProgressBar loadingBar;
	private AlertDialog loadingDialog;
	private View loadingView;
	private MyListView listView;
	private View deleteItemView;
	private AlertDialog deleteDialog;
	/**
	 * Backing list for the adapter; click and delete positions index straight into it.
	 */
	ArrayList<PetRecord> treats = new ArrayList<PetRecord>();
	/**
	 * Count of records received so far: 0 means the next result posts 1001, otherwise 1002; after
	 * a first page of 15, offset is 15.
	 */
	int offset = 0;
	/**
	 * Keeps addListener to a single call for this instance.
	 */
	private int listenerRegistered = 0;
	/**
	 * Set when a page comes back short; pull-up then shows "is_end" instead of loading.
	 */
	private boolean reachedEnd = false;
	/**
	 * Item index set from the tag on the delete button.
	 */
	int selectedPosition = 0;
	private boolean busy = false;

	private Handler handler = new HistoryTreatHandler(this);

	/** 删除历史问答信息 **/
	private void deleteTreat(String tid) {
		// The progress dialog is shown before the delete thread starts; dismissDeleteProgress
		// closes it.
		showDeleteProgress();
		Thread thread = new Thread(new HistoryDeleteRunnable(this, tid));
		thread.start();
	}

	private void initViews() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.ask1_ui_scrollView);
		dataManager = TreatmentManager.createOssService(this);
		listView = (MyListView) findViewById(R.id.ask1_ui_listview);
		adapter = new TreatHistoryAdapter(this, treats);
		loadingLayout = (RelativeLayout) findViewById(R.id.ask1_ui_loading_layout);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		// Created directly only to register this screen as its TreatCallback, which is how
		// onCallback() gets called.
		detailHelper = new TreatDetailActivity();
		listView.setAdapter(adapter);
		noTreatLayout = (RelativeLayout) findViewById(R.id.ask1_ui_no_treat_layout);
		noTreatLayout = (RelativeLayout) findViewById(R.id.ask1_ui_no_treat_layout);
		// One dialog instance is reused, and showDeleteProgress gives it the inflated loading view
		// on each delete.
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.my_dialog_layout, null);
		deleteItemView = LayoutInflater.from(this).inflate(R.layout.del_item,
				null);
		// A single delete dialog serves all rows; onItemLongClick points its buttons at the row
		// that was pressed.
		deleteDialog = new AlertDialog.Builder(this).create();
		deleteDialog.setView(deleteItemView);
	}

	private void initListeners() {
		scrollView.setOnRefreshListener(this);
		if (listenerRegistered == 0) {
			dataManager.addListener(this);
			listenerRegistered++;
		}
		detailHelper.setCallback(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * When the shop is disabled, no thread starts and message 1003 is posted, the same code as a
	 * failed load.
	 */
	private void loadTreats() {
		Thread thread = new Thread(new HistoryLoadRunnable(this));
		boolean shopEnabled = ShopChecker.isShopEnabled(this);
		if (shopEnabled) {
			thread.start();
		} else {
			handler.sendEmptyMessage(1003);
		}
	}

	private void showDeleteProgress() {
		loadingDialog.setView(loadingView);
		((TextView) loadingView.findViewById(R.id.dialog_layout_tv))
				.setText("正在删除");
		loadingDialog.show();
	}

	final void dismissDeleteProgress() {
		loadingDialog.dismiss();
	}

	@Override
	public void onCallback() {
		// Offset 0 makes the reloaded first page post 1001.
		offset = 0;
		loadTreats();
	}

	@Override
	public void onResult(int resultCode, TaskHolder task) {
		// 57: treat history list, 73: delete a treat
		if (resultCode == 57) {
			if (task == null) {
				handler.sendEmptyMessage(1003);
			} else {
				String jsonData = task.name;
				ArrayList<PetRecord> jtreats = JsonParser
						.parseQuestionList(jsonData);
				if (jtreats == null) {
					handler.sendEmptyMessage(1003);
				} else {
					// A page of fewer than 15 records ends paging: 12 records set reachedEnd,
					// while exactly 15 leaves it false, so one more request follows.
					if (jtreats.size() < 15) {
						reachedEnd = true;
					}
					Message msg = handler.obtainMessage();
					// offset is checked before it is increased, so the first page always posts
					// 1001.
					if (offset == 0) {
						msg.what = 1001;
					} else {
						msg.what = 1002;
					}
					msg.obj = jtreats;
					handler.sendMessage(msg);
					offset += jtreats.size();
				}
			}
		} else if (resultCode == 73) {
			if (task == null) {
				handler.sendEmptyMessage(1006);
			} else {
				String jsonData = task.name;
				// Only a response of exactly "400" posts 1005; any other text posts 1006.
				if (!jsonData.equals("400")) {
					handler.sendEmptyMessage(1006);
				} else {
					handler.sendEmptyMessage(1005);
				}

			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both are reset so a pull-down after reaching the end can page again from the first
		// record.
		reachedEnd = false;
		offset = 0;
		loadTreats();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (reachedEnd) {
			Toast.makeText(this, getString(R.string.is_end), Toast.LENGTH_SHORT)
					.show();
			// Message 1004 is posted in place of a load, so the handler still gets a message.
			handler.sendEmptyMessage(1004);
		} else {
			loadTreats();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_cel:
			deleteDialog.dismiss();
			break;
		case R.id.item_del:
			// The tag is the list position stored by onItemLongClick, which is used to find the
			// record id to delete.
			selectedPosition = ((Integer) v.getTag()).intValue();
			Log.w("TREAT_LOG", "run the onClick---->" + selectedPosition);
			deleteTreat(treats.get(selectedPosition).id);
			deleteDialog.dismiss();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_ask1);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataManager.removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent intent = new Intent();
		intent.setClass(this, TreatDetailActivity.class);
		// arg2 is used as an index into treats with no shift.
		intent.putExtra("treat_item", treats.get(arg2));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		deleteDialog.show();
		Button btnCel = (Button) deleteItemView.findViewById(R.id.item_cel);
		Button btnDel = (Button) deleteItemView.findViewById(R.id.item_del);
		// The buttons are re-tagged and re-bound on each long press, so the shared dialog acts on
		// the most recently pressed row.
		btnCel.setTag(Integer.valueOf(arg2));
		btnDel.setTag(Integer.valueOf(arg2));
		btnCel.setOnClickListener(this);
		btnDel.setOnClickListener(this);

		return true;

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
	protected void onStart() {
		super.onStart();
		// The empty-list check runs on every start, so returning to this screen reloads only while
		// nothing is listed.
		if (treats.size() == 0) {
			loadTreats();
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

}
