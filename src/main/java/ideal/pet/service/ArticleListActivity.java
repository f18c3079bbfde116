/*
 * Shows a pull-to-refresh list of articles for the category picked by the "articletype" intent
 * extra, or the user's collected articles when that extra is 5. Each load runs on a new background
 * thread, and its result comes back through onResult, registered with ArticleApi. onResult parses
 * the JSON and posts a numbered message to ArticleHandler, which changes the shared articles list
 * and refreshes the adapter. The fields page and totalPage are shared by the pull gestures,
 * onResult and the handler: pull-down resets page to 1, pull-up advances it, and failures step it
 * back.
 */
package ideal.pet.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaNex.ArticleApi;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stats.agent.Analytics;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.adapter.ArticleListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.ShopChecker;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnRefreshListener2<ListView>, ResultCallback {

	private PullToRefreshListView articleList;
	ArticleApi shopManager;
	private ArticleListAdapter adapter;
	private RelativeLayout loadingLayout;
	private ProgressBar loadingBar;
	/**
	 * The adapter is built on this same list object, so handler changes show on screen only after
	 * notifyDataSetChanged; onDestroy sets it to null.
	 */
	private ArrayList<Article> articles = new ArrayList<Article>();
	/**
	 * One-based page counter: 1 means the next result replaces the list, higher values append.
	 */
	int page = 1;
	private int articleType = 0;
	String category = "";
	/**
	 * Set only from collected-article responses; pull-up for type 5 loads only while totalPage >=
	 * page.
	 */
	private int totalPage = 0;

	/**
	 * The handler reaches the activity through a WeakReference, and handleMessage returns early
	 * once the activity has been collected.
	 */
	private ArticleHandler handler = new ArticleHandler(this);

	private void initViews() {
		articleList = (PullToRefreshListView) findViewById(R.id.discover_top_show_lv);
		adapter = new ArticleListAdapter(this, articles);
		articleList.setAdapter(adapter);
		loadingLayout = (RelativeLayout) findViewById(R.id.discover_ui_anim_layout);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	private void initListeners() {
		shopManager.addListener(this);
		articleList.setOnItemClickListener(this);
		articleList.setOnRefreshListener(this);
	}

	/**
	 * The full-screen spinner is shown only when nothing is listed yet; later loads rely on the
	 * pull-to-refresh indicator alone.
	 */
	private void showLoadingIfEmpty() {
		if (articles.size() == 0) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	private void loadArticles() {
		showLoadingIfEmpty();
		Thread thread = new Thread(new ArticleLoader(this));
		thread.start();
	}

	private void loadCollectedArticles() {
		// When ShopChecker reports the shop disabled, no load starts and the login screen opens
		// instead.
		boolean shopEnabled = ShopChecker.isShopEnabled(this);
		if (shopEnabled) {
			if (articles.size() != 0) {
			}
			showLoadingIfEmpty();
			Thread thread = new Thread(new CollectedArticleLoader(this));
			thread.start();
		} else {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	@Override
	public void onResult(int resultCode, TaskHolder task) {
		// 3601: article list, 3612: collected articles
		if (resultCode == 3601) {
			if (task == null) {
				handler.sendEmptyMessage(1003);
			} else {
				String jsonData = task.name;
				ArrayList<Article> data = JsonParser.parseArticleList(jsonData);
				if (data == null) {
					handler.sendEmptyMessage(1003);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1001;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
		} else if (resultCode == 3612) {
			// Collected-article results are dropped unless this screen was opened with type 5.
			if (articleType != 5) {
				return;
			}
			if (task == null) {
				handler.sendEmptyMessage(1005);
			} else {
				String jsonData = task.name;

				ArrayList<Article> data = JsonParser.parseArticleList(jsonData);
				// "total" is read as a string and parsed again, so {"total":"{\"totalPage\":3}"}
				// gives totalPage 3; on a JSON error totalPage keeps its previous value.
				try {
					JSONObject jsonObject = new JSONObject(task.name);
					String total = jsonObject.getString("total");
					JSONObject totalJson = new JSONObject(total);
					totalPage = totalJson.getInt("totalPage");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (data == null) {
					handler.sendEmptyMessage(1005);
				} else {
					Message msg = handler.obtainMessage();
					// Page 1 posts 1006, which replaces the list; later pages post 1004, which
					// appends.
					if (page == 1) {
						msg.what = 1006;
					} else {
						msg.what = 1004;
					}

					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
		}
	}

	private static class ArticleHandler extends Handler {

		private final WeakReference<ArticleListActivity> activityRef;

		public ArticleHandler(ArticleListActivity activity) {
			activityRef = new WeakReference<ArticleListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			// For page 1 the list is cleared before adding; an empty result leaves the list as is
			// and shows the "pagelasterr" toast.
			case 1001:
				activityRef.get().loadingLayout.setVisibility(View.GONE);
				activityRef.get().loadingBar.setVisibility(View.GONE);
				ArrayList<Article> articleData = (ArrayList<Article>) msg.obj;
				if (articleData.size() != 0) {
					if (activityRef.get().page == 1) {
						activityRef.get().articles.clear();
					}
					activityRef.get().articles.addAll(articleData);
					activityRef.get().articleList.onRefreshComplete();
					activityRef.get().adapter.notifyDataSetChanged();
				} else {
					activityRef.get().articleList.onRefreshComplete();
					Toast.makeText(activityRef.get(),
							activityRef.get().getString(R.string.pagelasterr), Toast.LENGTH_SHORT).show();
				}
				break;
			// Stepping page back after a failed load makes the next pull-up ask for the same page
			// again: page 3 fails, drops to 2, and the next pull-up raises it to 3.
			case 1003:
				if (activityRef.get().page > 1) {
					activityRef.get().page--;
				}
				if(activityRef.get().articleList != null){
					activityRef.get().articleList.onRefreshComplete();
				}
				Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.get_bonus_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				if (activityRef.get().page > 1) {
					activityRef.get().page--;
				}
				Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.get_bonus_error),
						Toast.LENGTH_SHORT).show();
				activityRef.get().articleList.onRefreshComplete();
				break;

			// Appends without clearing and without hiding the spinner.
			case 1004:
				ArrayList<Article> collectedData = (ArrayList<Article>) msg.obj;
				activityRef.get().articles.addAll(collectedData);
				activityRef.get().articleList.onRefreshComplete();
				activityRef.get().adapter.notifyDataSetChanged();
				break;
			case 1006:
				activityRef.get().loadingLayout.setVisibility(View.GONE);
				activityRef.get().loadingBar.setVisibility(View.GONE);
				ArrayList<Article> collectedDatas = (ArrayList<Article>) msg.obj;
				activityRef.get().articles.clear();
				activityRef.get().articles.addAll(collectedDatas);
				activityRef.get().articleList.onRefreshComplete();
				activityRef.get().adapter.notifyDataSetChanged();
				break;

			// Posted right after every collected-article pull-up, so the refresh indicator closes
			// at once, whether or not a load was started.
			case 1007:
				activityRef.get().articleList.onRefreshComplete();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_top);
		// Defaults to 0, which selects the first category below.
		articleType = getIntent().getIntExtra("articletype", 0);
		shopManager = ArticleApi.getInstance();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Type 5 leaves category at "", and any type not listed keeps the default title and an
		// empty category.
		switch (articleType) {
		case 0:
			getSupportActionBar().setTitle(getString(R.string.pet_feed));
			category = "weiyang";
			break;
		case 1:
			getSupportActionBar().setTitle(getString(R.string.pet_train));
			category = "xunlian";
			break;
		case 3:
			getSupportActionBar().setTitle(getString(R.string.pet_facial));
			category = "meirong";
			break;
		case 4:
			getSupportActionBar().setTitle(getString(R.string.pet_xzrkt));
			category = "xzrkt";
			break;
		case 5:
			getSupportActionBar().setTitle(getString(R.string.my_collect_article));
			break;
		}
		initViews();
		initListeners();
		// articles is still empty here, so the first page loads as soon as the views and listeners
		// exist.
		if (articles.size() == 0) {
			if (articleType == 5) {
				loadCollectedArticles();
			} else {
				loadArticles();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed first so no new results arrive; pending handler messages are
		// then dropped after the list is nulled.
		shopManager.removeListener(this);
		if (articles != null) {
			articles.clear();
			articles = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Analytics.onEvent(this, "ReadArticle");
		Intent intent = new Intent(this, WebArticleActivity.class);
		if (articleType == 5) {
			intent.putExtra("type", 5);
		}
		// The click position is reduced by one before indexing articles, so position 1 opens the
		// first article.
		intent.putExtra("mArticleItem",
				articles.get((int) (position - 1)));
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting page to 1 makes the next result replace the list rather than append to it.
		page = 1;
		if (articleType == 5) {
			loadCollectedArticles();
		} else {
			loadArticles();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is raised before the check: with totalPage 3 and page 3, page becomes 4, the
		// "last_page" toast shows, and page stays 4.
		page++;
		if (articleType == 5) {
			if(totalPage >= page){
				loadCollectedArticles();
			}else{
				Toast.makeText(this, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
			}
			handler.sendEmptyMessage(1007);
		} else {
			loadArticles();
		}
	}

}
