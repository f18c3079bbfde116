/*
 * Shows a paged list of articles in a pull-to-refresh list, loading each page on a new thread and
 * receiving the reply through onResponse while the fragment is resumed. onResume registers the
 * listener and loads when the list is empty, and onPause unregisters it. Pulling down reloads page
 * 1, and pulling up moves to the next page until the server's page count is passed. Results and
 * failures go to the handler as message codes: 3 for page 1, 2 for later pages, 1 for failure, 4
 * when no page is left.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaNex.ArticleApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.adapter.ArticleAdapter;
import ideal.pet.bean.ArticleItem;
import ideal.pet.net.BlogParser;
import ideal.pet.net.BlogResponse;
import ideal.pet.net.BlogResponseListener;
import ideal.pet.service.WebArticleActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticelCollectFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,
		BlogResponseListener {

	/**
	 * Kept across onCreateView calls so the views are inflated and wired only once per fragment
	 * instance.
	 */
	private View rootView;
	private RelativeLayout emptyLayout;
	/**
	 * Set in onAttach, before onCreateView, and used as the context for the adapter, toasts and
	 * intents.
	 */
	private Activity hostActivity;

	PullToRefreshListView listView;
	ArticleApi favoriteManager;

	/**
	 * Page count from the last reply; it stays 0 until a reply parses, so pull-up before that
	 * finds no next page.
	 */
	private int totalPages;
	int pageNo = 1;
	ArticleAdapter articleAdapter;
	ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

	private Handler handler = new ArticleHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_discover_top, null);
			initViews();
			bindListeners();
		}
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		// Hidden on every onCreateView call, including when the cached root view is reused.
		toolbar.setVisibility(View.GONE);
		return rootView;
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.discover_top_show_lv);
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.discover_ui_anim_layout);
		favoriteManager = ArticleApi.getInstance();
		articleAdapter = new ArticleAdapter(hostActivity, articles);
		listView.setAdapter(articleAdapter);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void fetchArticles() {
		// The empty-state layout appears only when there is nothing shown yet, not when paging
		// further.
		if (articles.size() == 0) {
			showLoading();
		}
		new Thread(new ArticleFetchTask(this)).start();
	}

	private void showLoading() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	final void hideLoading() {
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(int action, BlogResponse response) {
		if (action == 3612) {
			if (response == null) {
				handler.sendEmptyMessage(1);
			} else {
				ArrayList<ArticleItem> fetchedArticles = BlogParser
						.parseArticleList(response.content);
				try {
					// The "total" field holds a JSON string that is parsed again to read
					// "totalPage". If parsing fails, totalPages keeps its previous value.
					JSONObject jo = new JSONObject(response.content);
					String total = jo.getString("total");
					jo = new JSONObject(total);
					totalPages = jo.getInt("totalPage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (fetchedArticles == null) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = handler.obtainMessage();
					// Page 1 is reported with code 3 and later pages with code 2, so the handler
					// can tell a replacement from an append.
					if (pageNo == 1) {
						msg.what = 3;
					} else {
						msg.what = 2;
					}
					msg.obj = fetchedArticles;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		fetchArticles();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNo is advanced before the check: with totalPages 3 and pageNo 3, it becomes 4, no
		// fetch runs, and the last-page toast shows.
		pageNo++;
		if (totalPages >= pageNo) {
			fetchArticles();
		} else {
			Toast.makeText(hostActivity,
					getString(R.string.last_page), Toast.LENGTH_SHORT)
					.show();
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(hostActivity, WebArticleActivity.class);
		i.putExtra("type", 5);
		// PullToRefreshListView counts its refresh header as row 0, so row position 1 is the first
		// article.
		i.putExtra("mArticleItem", articles.get(position - 1));
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		favoriteManager.addListener(this);
		// The first resume with an empty list starts the initial load, which uses page 1 because
		// pageNo starts there.
		if (articles.size() == 0) {
			fetchArticles();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		favoriteManager.removeListener(this);
	}
}
