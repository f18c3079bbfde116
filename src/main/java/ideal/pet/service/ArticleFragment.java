/*
 * Shows a page of five recommended articles under a section layout, inside a fragment. The change
 * button or icon moves to the next page and wraps back to page 1 after the last page.
 * fetchArticles starts a rotating icon and a worker thread. The answer reaches onResult with task
 * 3609, which reads the total page count, parses the list and posts it to a handler that replaces
 * the list contents and resizes the list. The article list and the current page are static, so
 * they outlive the fragment; a new fragment reuses them and skips the first fetch if rows are
 * already present.
 */
package ideal.pet.service;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaNex.ArticleApi;
import com.stats.agent.Analytics;

import ideal.pet.R;
import ideal.pet.adapter.ArticleListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;
import ideal.view.ArticleLayout;
import ideal.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐文章列表
 */
public class ArticleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResultCallback, ArticleLayout.OnLayoutListener {


    // Data
    private static ArrayList<Article> items = new ArrayList<>();

    // View
    private ArticleListAdapter adapter;
    /**
     * The views below are looked up once, in initViews, from the cached rootView.
     */
    private ImageView loadingImage;
    private MyListView listView;
    private LinearLayout loadingLayout;
    private TextView tipButton;
    private TextView backgroundIconText;
    private ScrollView scrollView;
    private View rootView;

    private ImageView changeIcon;
    private ArticleLayout articleLayout;

    ArticleApi statistics;
    /**
     * Static, so the page position survives when the fragment is rebuilt, and the next change
     * continues from it.
     */
    private static int page = 1;
    private static int pageSize = 5;
    private ObjectAnimator rotateAnimator;
    private int lastOffset = 0;
    /**
     * Starts at 1 until a reply supplies "totalPage". Until then, nextPage keeps requesting page
     * 1.
     */
    private int totalPages = 1;

    /**
     * Built with the fragment, so its messages run on that thread; onResult posts to it to reach
     * the views.
     */
    private ArticleFragmentHandler handler = new ArticleFragmentHandler(this);

    /**
     * Holds the fragment weakly, so queued replies do not keep it alive; once it is collected,
     * messages are ignored.
     */
    private static class ArticleFragmentHandler extends Handler {
        private final WeakReference<ArticleFragment> fragmentRef;

        public ArticleFragmentHandler(ArticleFragment fragment) {
            this.fragmentRef = new WeakReference<ArticleFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() == null) return;
            switch (msg.what) {
                case 1001:
                    // A repeat count of 0 lets the current turn finish and then stops the spin,
                    // instead of cutting it off mid-rotation.
                    fragmentRef.get().rotateAnimator.setRepeatCount(0);// 取消动画
                    fragmentRef.get().loadingLayout.setVisibility(View.GONE);
                    // Each reply replaces the whole page. The adapter is notified right after
                    // clearing, so an empty reply leaves an empty list, without the empty-state
                    // text.
                    items.clear();
                    fragmentRef.get().adapter.notifyDataSetChanged();
                    ArrayList<Article> mList = (ArrayList<Article>) msg.obj;
                    if (mList.size() != 0) {
                        fragmentRef.get().backgroundIconText.setVisibility(View.GONE);
                        items.addAll(mList);
                        fragmentRef.get().adapter.notifyDataSetChanged();
                        // Resizing runs only after rows were added, because the height is worked
                        // out from the adapter's row count.
                        fragmentRef.get().adjustListHeight(fragmentRef.get().listView);
                    }
                    break;
                case 1002:
                    fragmentRef.get().rotateAnimator.setRepeatCount(0);// 取消动画
                    fragmentRef.get().loadingLayout.setVisibility(View.GONE);
                    // A failure keeps any rows already shown, and the empty-state text appears
                    // only when there are none.
                    if (items.size() == 0) {
                        fragmentRef.get().backgroundIconText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void adjustListHeight(ListView list) {
        if (list != null) {
            // Height is row count × (density + 0.5) × 100 pixels. For example, 5 rows at density
            // 2.0 give 5 × 250 = 1250 px. The row height is fixed and is not measured from the row
            // views.
            int totalHeight = (int) (((ArticleListAdapter) list.getAdapter()).getCount()
                    * ((getResources().getDisplayMetrics().density + 0.5f) * 100));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
            params.height = totalHeight;
            list.setLayoutParams(params);
        }
    }

    /*
     * 从网络加载数据并显示
     */
    private void fetchArticles(String key, int size, int p, boolean flag) {
        Analytics.onEvent(getActivity(), "getRecommendArticleList");
        // The icon spins while the request is in flight, and the handler's messages stop it.
        rotateAnimator.start();
        // the first load starts in onCreateView, before onResume adds the listener
        statistics.addListener(this);
        // 加载推荐的文章
        Thread thread = new Thread(new FragmentRecommendRunnable(ArticleFragment.this, key, size, p, flag));
        // Each call starts its own plain thread, so rapid clicks can have several requests running
        // at once.
        thread.start();
    }

    /*
     * 初始化并显示界面控件
     */
    private void initViews() {
        tipButton = (TextView) rootView.findViewById(R.id.article_ui_change_tip_btn);
        listView = (MyListView) rootView.findViewById(R.id.article_ui_show_listview);
        scrollView = (ScrollView) rootView.findViewById(R.id.article_ui_scrollview);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.article_ui_loading_layout);
        articleLayout = (ArticleLayout) rootView.findViewById(R.id.article_ui_articlelayout);
        // Keeps the section layout at a 750:480 ratio of screen width. For example, a 1080 px wide
        // screen gives 1080 × 480 / 750 = 691 px, since integer division drops the fraction.
        articleLayout.getLayoutParams().height = getActivity()
                .getWindowManager().getDefaultDisplay().getWidth() * 480 / 750;

        backgroundIconText = (TextView) rootView.findViewById(R.id.background_icon_tv);
        loadingImage = (ImageView) rootView.findViewById(R.id.article_ui_loading_imgview);
        changeIcon = (ImageView) rootView.findViewById(R.id.article_ui_change_icon_img);
        listView.setFocusable(false);
        rotateAnimator = ObjectAnimator.ofFloat(changeIcon, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);// 时间1000ms
        // Repeat count 12 means up to 13 turns of 1000 ms each. A reply shortens this by dropping
        // the count to 0.
        rotateAnimator.setRepeatCount(12);
    }

    /*
     * 绑定事件到界面控件
     */
    private void bindListeners() {
        tipButton.setOnClickListener(this);
        changeIcon.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        articleLayout.setOnLayoutListener(this);
    }

    /*
     * 从网络加载下一页数据，到最后一页后回到第一页
     */
    private void nextPage() {
        // Cycles through pages 1 to totalPages. With 3 pages, clicks give 2, 3, then 1 again.
        if (page < totalPages) {
            page++;
        } else {
            page = 1;
        }
        fetchArticles("all", pageSize, page, true);
    }

    @Override
    public void onSectionClicked(int index) {
        Intent intent = new Intent();
        switch (index) {
            // Sections 0, 1, 3 and 4 open the shared list screen and pass their index as
            // "articletype". Section 2 has its own screen, and any other index does nothing.
            case 0:
            case 1:
            case 3:
            case 4:
                intent.setClass(getActivity(), ArticleListActivity.class);
                intent.putExtra("articletype", index);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getActivity(), TreatArticleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(final int taskId, final TaskHolder httpResult) {
        ArticleApi al = statistics;
        switch (taskId) {
            // Only task 3609 is handled. The page count is read before the list is parsed, so a
            // bad count keeps the previous value, and the list can still be shown.
            case 3609:
                if (httpResult == null) {
                    handler.sendEmptyMessage(1002);
                } else {
                    Log.w("ARZE", httpResult.name);
                    try {
                        totalPages = new JSONObject(httpResult.name).getJSONObject("total").getInt("totalPage");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // 用户的文章列表
                    final ArrayList<Article> mList = JsonParser.parseArticleList(httpResult.name);
                    // A null parse result is treated like a missing reply, and message 1002 stops
                    // the spinner without touching existing rows.
                    if (mList == null) {
                        Log.w("ARZE", "run the mItems is null");
                        handler.sendEmptyMessage(1002);
                    } else {
                        final Message msg = handler.obtainMessage();
                        msg.obj = mList;
                        msg.what = 1001;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.article_ui_change_tip_btn:
            case R.id.article_ui_change_icon_img:
                // The handler may have set the count to 0, so it is put back to 12 before the spin
                // restarts for the new request.
                rotateAnimator.setRepeatCount(12);
                rotateAnimator.start();
                nextPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shopping_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (null != item) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // The search behaviour comes from the two listeners attached to the action view, and
            // both are given this fragment.
            SearchView searchView = (SearchView) item.getActionView();
            if (null != searchView) {
                searchView.setQueryHint(getString(R.string.search_hint));
                searchView.setOnQueryTextListener(
                        new FragmentSearchListener(this, searchView, item));
                MenuItemCompat.setOnActionExpandListener(item, new FragmentActionExpandListener(this));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view tree, adapter and listeners are built only once per fragment instance; later
        // calls return the cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.discovery_article, container, false);
            // 获取网络数据采集器
            statistics = ArticleApi.getInstance();
            adapter = new ArticleListAdapter(getActivity(), items);
            // 初始化界面控件
            initViews();
            // 绑定事件到界面控件（在数据展示之前完成）
            bindListeners();
            listView.setAdapter(adapter);
            // Because items is static, a rebuilt fragment that finds rows already loaded shows
            // them and does not fetch again.
            if (items.size() == 0) {
                // 从网络加载数据
                fetchArticles("all", pageSize, page, true);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued replies so that none touch the views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 阅读了文章
        Analytics.onEvent(getActivity(),
                "ReadArticle");
        Intent intent = new Intent(getActivity(), WebArticleActivity.class);
        // Uses the position directly, with no offset, because this list has no header row.
        intent.putExtra("mArticleItem", items.get(position));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is added in onResume and by each load, and removed here; the page timing
        // calls are paired with onResume.
        statistics.removeListener(this);
        Analytics.onPageEnd("ArticleFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        statistics.addListener(this);
        Analytics.onPageStart("ArticleFragment");
    }
}
