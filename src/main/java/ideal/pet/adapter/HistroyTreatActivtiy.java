/*
 * Shows the logged-in user's treatment history in a pull-to-refresh list that is loaded page by
 * page and whose rows can be deleted. loadTreats and deleteTreat start background tasks, and
 * DataManager reports back through onTreatResult, which picks the case by method code.
 * onTreatResult never touches views itself: it only posts message codes, with the parsed page as
 * payload, to uiHandler. The offset and reachedEnd fields carry paging state between the pull
 * callbacks and onTreatResult. A long press opens a confirm dialog whose buttons carry the row
 * position as a tag, and onClick reads that tag back.
 */
package ideal.pet.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import ideal.pet.BaseActivity;
import ideal.pet.ExitApplication;
import ideal.pet.R;
import ideal.pet.data.BlogParser;
import ideal.pet.data.BlogResponse;
import ideal.pet.data.BlogResponseListener;
import ideal.pet.data.DataManager;
import ideal.pet.data.LoginChecker;
import ideal.pet.model.TreatItem2;
import ideal.pet.service.ReloadListener;
import ideal.pet.service.TreatDetailActivity;
import ideal.view.MyListView;

import java.util.ArrayList;

/**
 * 历史医疗
 */
public class HistroyTreatActivtiy extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>, BlogResponseListener, ReloadListener {

	/**
	 * Backing list handed to TreatAdapter; onStart loads only while it is empty, and item click
	 * and delete index into it by list position.
	 */
	ArrayList<TreatItem2> treatList = new ArrayList<TreatItem2>();
	PullToRefreshScrollView pullRefreshView;
	MyListView listView;
	RelativeLayout noTreatLayout, loadingLayout;
	TreatAdapter adapter;
	DataManager treatManager;
	/**
	 * Count of items received so far; while it is 0 a page is posted as a full refresh, otherwise
	 * as a load-more.
	 */
	int offset = 0;
	private TreatDetailActivity detailActivity;
	/**
	 * Guards initListeners so this activity is added to DataManager at most once; onDestroy
	 * removes it again.
	 */
	private int registerCount = 0;
	int clickedPosition = 0;
	// 上次刷新是否到达最底部
	private boolean reachedEnd = false;
	// 正在刷新
	private boolean isRefreshing = false;

	/**
	 * Message codes posted to uiHandler from onTreatResult, loadTreats and onPullUpToRefresh.
	 */
	private final int HANDLER_MESSAGE_REFRESH = 1001,
			HANDLER_MESSAGE_LOADMORE_FINISHED_REFRESH = 1002,
			HANDLER_MESSAGE_FINISHED = 1003,
			HANDLER_MESSAGE_REFRESOH_FINISHED = 1004,
			HANDLER_MESSAGE_TREAT_DELETED = 1005,
			HANDLER_MESSAGE_TREAT_DELETED_FINISHED = 1006;
	private CircularProgressView progressBar;

	private AlertDialog deleteDialog, loadingDialog;
	private View deleteView, dialogView;

	private Handler uiHandler = new UiHandler(this);

	/**
	 * The thread is always built but only started when logged in; otherwise FINISHED is posted so
	 * the loading state can still end without a request.
	 */
	private void loadTreats() {
		Thread treatLoadingThread = new Thread(new LoadTreatTask(this));
		if (LoginChecker.isLoggedIn(this)) {
			treatLoadingThread.start();
		} else
			uiHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISHED);
	}

	private void deleteTreat(String id) {
		// The progress dialog is shown before the task starts and is closed by
		// dismissDeleteDialog.
		showDeleteDialog();
		Thread thread = new Thread(new DeleteTreatTask(this, id));
		thread.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty list means nothing has loaded yet, so returning to this screen with rows
		// already shown does not fetch again.
		if (treatList.size() == 0) {
			loadTreats();
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in initListeners, so DataManager stops calling onTreatResult once
		// the activity is destroyed.
		treatManager.removeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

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
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		ExitApplication.getInstance().addActivity(this);
		initViews();
		initListeners();
	}

	private void initViews() {
		pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.ask1_ui_scrollView);
		treatManager = DataManager
				.getInstance(this);
		listView = (MyListView) findViewById(R.id.ask1_ui_listview);
		adapter = new TreatAdapter(this, treatList);
		loadingLayout = (RelativeLayout) findViewById(R.id.ask1_ui_loading_layout);
		progressBar = (CircularProgressView) findViewById(R.id.loading_bar);
		// Used only to register this activity as its reload listener in initListeners; onItemClick
		// starts a separate instance through an Intent.
		detailActivity = new TreatDetailActivity();
		listView.setAdapter(adapter);
		noTreatLayout = (RelativeLayout) findViewById(R.id.ask1_ui_no_treat_layout);
		noTreatLayout = (RelativeLayout) findViewById(R.id.ask1_ui_no_treat_layout);

		// 初始化dialog
		loadingDialog = new AlertDialog.Builder(this).create();
		// Inflated once and reused by showDeleteDialog on every delete.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.my_dialog_layout, null);

		deleteView = LayoutInflater.from(this).inflate(R.layout.del_item, null);
		deleteDialog = new AlertDialog.Builder(this).create();
		deleteDialog.setView(deleteView);
	}

	private void initListeners() {
		pullRefreshView.setOnRefreshListener(this);
		// 实现接口监听
		if (registerCount == 0) {
			treatManager.addListener(this);
			registerCount++;
		}
		detailActivity.setReloadListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int clickIndex,
			long itemId) {
		Intent intent = new Intent(this, TreatDetailActivity.class);
		// Passes the tapped item itself, chosen by its position in treatList.
		intent.putExtra("treat_item", treatList.get(clickIndex));
		startActivity(intent);
	}

	@Override
	public void onTreatResult(int methodName, BlogResponse response) {
		// 57: treat list request
		if (methodName == 57) {
			// A null response or a page that fails to parse posts FINISHED and leaves offset
			// unchanged.
			if (response == null)
				uiHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISHED);
			else {
				ArrayList<TreatItem2> listTemp = BlogParser.parseTreatList(response.result);
				if (listTemp == null)
					uiHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISHED);
				else {
					// A page shorter than 15 marks the end: starting at offset 0, a page of 15
					// posts REFRESH and makes offset 15; a following page of 7 posts LOADMORE,
					// makes offset 22 and sets reachedEnd.
					if (listTemp.size() < 15) // reach list buttom
						reachedEnd = true;
					Message myMessage = uiHandler.obtainMessage();
					if (offset == 0)
						myMessage.what = HANDLER_MESSAGE_REFRESH;
					else
						myMessage.what = HANDLER_MESSAGE_LOADMORE_FINISHED_REFRESH;
					myMessage.obj = listTemp;
					uiHandler.sendMessage(myMessage);
					offset += listTemp.size();
				}
			}
		// 73: treat deletion request
		} else if (methodName == 73) {
			if (response == null)
				uiHandler.sendEmptyMessage(HANDLER_MESSAGE_TREAT_DELETED_FINISHED);
			else {

				// Only a result of exactly "400" posts TREAT_DELETED; any other string posts
				// TREAT_DELETED_FINISHED.
				if (!response.result.equals("400")) {// 删除失败
					uiHandler
							.sendEmptyMessage(HANDLER_MESSAGE_TREAT_DELETED_FINISHED);
				} else
					uiHandler.sendEmptyMessage(HANDLER_MESSAGE_TREAT_DELETED);
			}
		}
	}

	@Override
	public void onReload() {
		// Unlike a pull-down, this restarts paging without clearing reachedEnd.
		offset = 0;
		loadTreats();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Clearing both fields makes the next page a full refresh and lets pull-up request more
		// again.
		reachedEnd = false;
		offset = 0;
		loadTreats();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// At the end no request is made; the message lets the handler finish the pull-up.
		if (reachedEnd) {
			Toast.makeText(this, getString(R.string.is_end), Toast.LENGTH_SHORT)
					.show();
			uiHandler
					.sendEmptyMessage(HANDLER_MESSAGE_REFRESOH_FINISHED);
		} else
			loadTreats();
	}

	private void showDeleteDialog() {
		loadingDialog.setView(dialogView);
		TextView view = (TextView) dialogView.findViewById(R.id.dialog_layout_tv);
		view.setText("正在删除");
		loadingDialog.show();
	}

	final void dismissDeleteDialog() {
		loadingDialog.dismiss();
	}

	/**
	 * 刪除取消按鈕監聽事件 and 删除
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_cel:// 取消
			deleteDialog.dismiss();
			break;

		case R.id.item_del:// 删除
			// Both dialog buttons are tagged with the long-pressed position in onItemLongClick, so
			// the tag names the row to delete.
			clickedPosition = (Integer) (v.getTag());
			Log.w("ARZE", "run the onClick---->" + clickedPosition);
			deleteTreat(treatList.get(clickedPosition).id);
			deleteDialog.dismiss();
			break;
		}
	}

	/**
	 * 长按监听事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The same dialog and buttons are reused, and each long press overwrites the tags;
		// returning true consumes the press so onItemClick does not also fire.
		deleteDialog.show();
		Button btn_del = (Button) deleteView.findViewById(R.id.item_del);
		Button btn_cel = (Button) deleteView.findViewById(R.id.item_cel);
		btn_cel.setTag(position);
		btn_del.setTag(position);
		btn_cel.setOnClickListener(HistroyTreatActivtiy.this);
		btn_del.setOnClickListener(HistroyTreatActivtiy.this);
		return true;
	}

}
