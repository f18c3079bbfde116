/*
 * Shows a pull-to-refresh list of Attachment items loaded page by page. onResult parses action-59
 * replies with JsonParser.parseFriendList and posts them to ActivityHandler, which replaces the
 * items for the first page, appends them for later pages, and ends the refresh animation. offset
 * records how many items have arrived and decides replace or append.
 */
package ideal.pet.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stats.agent.Analytics;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.JsonParser;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.model.Attachment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TeamActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

	private PullToRefreshListView listView;
	private RelativeLayout animLayout;
	/**
	 * Changed only inside ActivityHandler, never directly in onResult.
	 */
	private ArrayList<Attachment> items = new ArrayList<Attachment>();
	private TreatmentManager dataUploader;

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.discover_top_show_lv);
		animLayout = (RelativeLayout) findViewById(R.id.discover_ui_anim_layout);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	/**
	 * Sends 1001 first so the refresh indicator stops even if the reply is null or does not parse.
	 * Example: a first page of 4 items has offset 0, goes out as 1003 and moves offset to 4; a
	 * second page of 4 goes out as 1002 and moves offset to 8. An empty first page leaves offset
	 * at 0, so the next page still replaces.
	 */
	@Override
	public void onResult(int action, final TaskHolder result) {
		if (action == 59) {
			handler.sendEmptyMessage(1001);
			if (result == null) {
				handler.sendEmptyMessage(1001);
				return;
			}
			ArrayList<Attachment> items = JsonParser.parseFriendList(result.name);
			if (items == null) {
				handler.sendEmptyMessage(1001);
				return;
			}
			Message msg = handler.obtainMessage();
			msg.obj = items;
			// first page replaces the list, later pages append
			if (offset == 0) {
				msg.what = 1003;
			} else {
				msg.what = 1002;
			}

			handler.sendMessage(msg);
			offset += items.size();
		}
	}

	/**
	 * Count of items received so far; zero means the next page replaces the list.
	 */
	private int offset = 0;
	private int pageSize = 4;

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<TeamActivity> activityRef;

		public ActivityHandler(TeamActivity activity) {
			activityRef = new WeakReference<TeamActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				switch (msg.what) {
				case 1001:
					activityRef.get().listView.onRefreshComplete();
					break;
				case 1002:
					ArrayList<Attachment> datas = (ArrayList<Attachment>) msg.obj;
					activityRef.get().items.addAll(datas);
					activityRef.get().listView.onRefreshComplete();
					break;
				case 1003:
					datas = (ArrayList<Attachment>) msg.obj;
					activityRef.get().items.clear();
					activityRef.get().items.addAll(datas);
					activityRef.get().listView.onRefreshComplete();
					break;
				}
			}
		};
	}

	private ActivityHandler handler = new ActivityHandler(this);

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_top);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		dataUploader = TreatmentManager.createOssService(this);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so none run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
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

}
