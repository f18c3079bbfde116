/*
 * Shows a paged pull-to-refresh list of articles, ten per request, for the current user. A load
 * starts a new thread running FetchArticlesTask, which reads pageIndex and calls loadCollectList
 * on ArticleApi; the answer comes back through onResult, which is registered with ArticleApi only
 * between onResume and onPause. onResult parses the JSON and posts a message to ArticleHandler,
 * which changes articles and the adapter on the handler's thread. Pull-down resets to page 1 and
 * replaces the list; pull-up advances pageIndex and appends until it passes totalPage.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import ideal.pet.R;
import ideal.pet.adapter.ArticleListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;
import ideal.pet.service.WebArticleActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,  PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    PullToRefreshListView listView;
    ArticleListAdapter adapter;
    /**
     * 1-based page to request; FetchArticlesTask reads it on a background thread when it runs, and
     * ArticleHandler lowers it after a failed load.
     */
    int pageIndex = 1;
    ArrayList<Article> articles = new ArrayList<>();
    private RelativeLayout emptyLayout;
    private Activity hostActivity;
    /**
     * Page count from the last parsed response; it starts at 0, so a pull-up before any successful
     * load fails the check in onPullUpToRefresh and shows the last-page toast.
     */
    private int totalPage;
    ArticleApi articleManager;

    private View rootView;
    /**
     * The no-argument Handler is created during field initialization, so it is bound to the looper
     * of the thread that constructs the fragment.
     */
    private Handler handler = new ArticleHandler(this);

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.discover_top_show_lv);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.discover_ui_anim_layout);
        articleManager = ArticleApi.getInstance();
        adapter = new ArticleListAdapter(hostActivity, articles);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    //获取文章内容
    private void loadArticles() {
        // The full loading layout appears only while the list is empty; later pages rely on the
        // list's own refresh indicator.
        if (articles.size() == 0) {
            showLoading();
        }

        // The request runs off the main thread, and its result arrives later through onResult, not
        // as a return value here.
        new Thread(new FetchArticlesTask(this)).start();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the views, adapter and listeners are set up
        // once, while the toolbar is hidden on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_discover_top, null);
            initViews();
            bindListeners();
        }
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int resultId, TaskHolder holder) {
        // Only result id 3612 is handled; every other id is ignored.
        if (resultId == 3612) {
            // A null holder is treated as a failed load and sent as message 1.
            if (holder == null) {
                handler.sendEmptyMessage(1);
            } else {
                // holder.name holds the raw JSON reply; this local list shadows the field, which
                // only ArticleHandler changes.
                ArrayList<Article> articles = JsonParser.parseArticleList(holder.name);
                try {
                    // total is itself a JSON string, so it is parsed a second time to read
                    // totalPage; if either parse fails, the stack trace is printed and totalPage
                    // keeps its previous value.
                    String total = new JSONObject(holder.name).getString("total");
                    totalPage = new JSONObject(total).getInt("totalPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null == articles) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = handler.obtainMessage();
                    // Page 1, from the first load or pull-down, sends 3 to replace the list; any
                    // other page sends 2 to append, so after two pull-ups pageIndex is 3 and that
                    // page is added to the end.
                    if (pageIndex == 1) {
                        msg.what = 3;
                    } else {
                        msg.what = 2;
                    }
                    msg.obj = articles;
                    handler.sendMessage(msg);
                }
            }
        }
    }
    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        loadArticles();
    }

    /**
     * 上拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex is raised before the check: with totalPage 3 and pageIndex 3 it becomes 4, 3
        // >= 4 fails, the toast shows and message 4 stops the spinner.
        pageIndex++;
        if (totalPage >= pageIndex) {
            loadArticles();
        } else {
            Toast.makeText(hostActivity, getString(R.string.last_page), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(4);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        com.stats.agent.Analytics.onEvent(hostActivity, "ReadArticle");
        Intent intent = new Intent(hostActivity, WebArticleActivity.class);
        intent.putExtra("type", 5);
        // The clicked position is lowered by one before indexing articles, so position 1 opens the
        // first article, which WebArticleActivity receives as the mArticleItem extra along with
        // type 5.
        intent.putExtra("mArticleItem", articles.get(position - 1));
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration with ArticleApi is paired: removed here and added back in onResume, so
        // onResult is not registered with ArticleApi while the fragment is paused.
        articleManager.removeListener(this);
        com.stats.agent.Analytics.onPageEnd("ArticelCollectFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        articleManager.addListener(this);
        // A load starts on resume only when the list is empty, so returning to the fragment keeps
        // pages already loaded.
        if (articles.size() == 0) {
            loadArticles();
        }
        com.stats.agent.Analytics.onPageStart("ArticelCollectFragment");
    }
}
