/*
 * Lists past daily rankings in a pull-to-refresh list and opens the chosen day in
 * DailyStarActivity. loadPage requests a page at the current offset. Results for request code 1054
 * arrive in onResult, which advances offset, sets hasMore and posts message 1000, or 1001 on
 * failure, to DailyStarHistoryHandler. The handler merges the page into items, which the adapter
 * shares, or retries. Pull-down resets offset to 0 and sets refreshing, so the next result
 * replaces the list and scrolls to its first row.
 */
package ideal.pet.discovery.ui.rank;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.DailyStarHistoryAdapter;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.RankApi;
import ideal.pet.model2.Selection;
import ideal.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DailyStarHistoryActivity extends DialogActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,ResultCallback{
	private PullToRefreshListView listView;
	private TextView emptyText = null;
	private TextView failText = null;
	private ProgressBar loadingBar;

	private DailyStarHistoryAdapter adapter;
	private ArrayList<Selection> items = new ArrayList<Selection>();
	private int retryCount = 0;
	/**
	 * Set once a page shorter than 10 items arrives; while it is set, pull-up makes no request.
	 */
	private boolean hasMore = false;
	/**
	 * Number of items received so far, used as the start of the next request. It only grows on
	 * success, so a retry repeats the same page.
	 */
	private int offset = 0;
	/**
	 * Set by pull-down and cleared when that result is rendered; while set, the result replaces
	 * items.
	 */
	private boolean refreshing = false;

	private DailyStarHistoryHandler handler = new DailyStarHistoryHandler(this);

	private static class DailyStarHistoryHandler extends Handler{

		private final WeakReference<DailyStarHistoryActivity> activityRef;

		public DailyStarHistoryHandler(DailyStarHistoryActivity activity) {
			activityRef = new WeakReference<DailyStarHistoryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() !=null) {
				switch (msg.what) {
					// msg.obj is null when loadMore posts 1000 after the last page. Then nothing
					// is added and the list is only rendered again.
					case 1000:
						// The page is added here, on the list's thread: a refresh replaces the
						// list, a pull-up appends to it.
						if (msg.obj != null) {
							if (activityRef.get().refreshing) {
								activityRef.get().items.clear();
							}
							activityRef.get().items.addAll((ArrayList<Selection>) msg.obj);
						}
						activityRef.get().listView.setVisibility(View.VISIBLE);
						activityRef.get().loadingBar.setVisibility(View.GONE);
						activityRef.get().failText.setVisibility(View.GONE);

						if (activityRef.get().items.isEmpty()) {
							activityRef.get().emptyText.setVisibility(View.VISIBLE);
							activityRef.get().listView.setVisibility(View.GONE);
						} else {
							activityRef.get().emptyText.setVisibility(View.GONE);
							activityRef.get().listView.setVisibility(View.VISIBLE);
						}
						// 如果是刷新
						if (activityRef.get().refreshing) {
							((ListView) activityRef.get().listView.getRefreshableView()).setSelection(1);
							activityRef.get().refreshing = false;
						}
						activityRef.get().listView.onRefreshComplete();
						// A success resets retryCount, so each run of failures gets its own five
						// retries.
						activityRef.get().retryCount = 0;
						activityRef.get().adapter.notifyDataSetChanged();
						break;
					case 1001:
						activityRef.get().listView.setVisibility(View.GONE);
						// 重试超过次数后显示失败提示
						if (activityRef.get().retryCount > 4) {
							activityRef.get().retryCount = 0;
							activityRef.get().loadingBar.setVisibility(View.GONE);
							activityRef.get().failText.setVisibility(View.VISIBLE);
						} else {
							// The retry uses offset, which is unchanged since the failed request.
							activityRef.get().loadPage(activityRef.get().offset);
							activityRef.get().retryCount++;
						}
						break;
				}
			}
		}
	}

	private void loadPage(int index) {
		TaskExecutor.execute(new DailyStarHistoryLoader(this, index));
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);;

		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

		emptyText = (TextView) findViewById(R.id.empty_tv);
		failText = (TextView) findViewById(R.id.fail_tv);
		failText.setOnClickListener(this);
		failText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		adapter = new DailyStarHistoryAdapter(this, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setEnabled(true);
		listView.setOnRefreshListener(this);
	}

	public void loadMore() {
		// While hasMore is unset, the next page is requested at the current offset. Once the last
		// page has come (hasMore set), no request is made and the success message only re-renders
		// the current list.
		if(!hasMore) {
			loadPage(offset);
		}else{
			handler.sendEmptyMessage(1000);
		}
	}

	@Override
	public void onResult(int requestCode, TaskHolder result) {
		if (requestCode == 1054) {
			if(result==null){
				handler.sendEmptyMessage(1001);
			}else{
				ArrayList<Selection> dailys = JsonParser.parseDailyStarList(result.name);
				if(dailys==null){
					handler.sendEmptyMessage(1001);
				}else {

					// Worked through: pages of 10, 10 and 4 items give offsets 10, 20 and 24, and
					// the 4-item page sets hasMore.
					offset+=dailys.size();
					// A page shorter than the page size (10) is the last one.
					hasMore = dailys.size() < 10;
					handler.sendMessage(handler.obtainMessage(1000, dailys));
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing hasMore lets pull-up load again after a refresh.
		hasMore = false;
		refreshing = true;
		offset = 0;
		loadPage(offset);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.fail_tv:
				loadingBar.setVisibility(View.VISIBLE);
				failText.setVisibility(View.GONE);
				// Retries at the current offset.
				loadPage(offset);

				break;
		}
	}

	RankApi requestManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailystar_history);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		requestManager = RankApi.createOssService(this);
		requestManager.addListener(this);
		initViews();
		// The first load starts at offset 0. refreshing is still false, which makes no difference
		// while items is empty.
		loadPage(offset);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestManager.removeListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.log("arg2==" + position);
		Logger.log("arg3==" + id);
		// Opens the chosen day. The item's label becomes the date extra and is_today is false, so
		// DailyStarActivity shows its label and leaves out the history menu.
		Intent intent = new Intent(getApplicationContext(), DailyStarActivity.class);
		// 减去刷新头的位置
		intent.putExtra("date",items.get(position - 1).label);
		intent.putExtra("is_today", false);
		startActivity(intent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the help menu is inflated, so this is the only item that is handled.
		if (item.getItemId() == R.id.menu_help) {
			startActivity(new Intent(this, WebViewActivity.class).putExtra("web_url", "http://api.petapp.example/help/dailystar_standard.html"));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity lifecycle.
		com.stats.agent.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onResume(this);
	}
}
