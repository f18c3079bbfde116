/*
 * Shows one category of blog posts in a pull-to-refresh list. Pages load in the background into a
 * list that the adapter draws from. A load goes from loadBlogs to a BlogLoadTask on TaskExecutor.
 * The result comes back through onBlogsLoaded, which is registered with BlogManager in
 * onActivityCreated and removed in onDestroy, and a message to the UiHandler then updates the
 * views. offset, noMoreData and refreshing carry paging state between pulls: pull-down restarts
 * from the first blog, and pull-up continues from offset. Taps open the detail or feedback screen,
 * and results returned from the detail screen replace or remove the tapped entry.
 */
package ideal.pet.discovery.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.FeedBackActivity;
import ideal.pet.adapter.BlogAdapter;
import ideal.pet.adapter.BlogClickListener;
import ideal.pet.core.BlogManager;
import ideal.pet.core.BlogResponse;
import ideal.pet.core.BlogParser;
import ideal.pet.core.BlogResponseListener;
import ideal.pet.api.TaskExecutor;
import ideal.pet.model.BlogInfo;
import ideal.util.BlogLoader;

import java.util.ArrayList;

public class BlogItemFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, BlogClickListener, BlogResponseListener {

    /**
     * These views are looked up in initViews and stay null until onCreateView has run, so
     * onActivityCreated, which uses them, relies on that lifecycle order.
     */
    CircularProgressView loadingBar = null;
    PullToRefreshListView listView = null;
    TextView emptyView = null;
    TextView failView = null;

    /**
     * The adapter is built on this same list, so changes made here show up after
     * notifyDataSetChanged.
     */
    public ArrayList<BlogInfo> blogs = new ArrayList<>();
    BlogAdapter adapter;

    BlogManager blogManager;

    private View rootView = null;

    /**
     * Per instance, so setCategory changes only the category this instance loads with.
     */
    String category = "";

    String userId = "";

    int pageNo = 0;
    int offset = 0; // 从编号为offset的博客开始
    /**
     * Set once a page comes back with fewer than 15 blogs. loadMore then skips the request and
     * only posts 1002, until a pull-down clears the flag.
     */
    private boolean noMoreData = false;

    /**
     * Tells onBlogsLoaded to empty the current list before adding the new page.
     */
    boolean refreshing = false;

    boolean hasFetched = false;

    String keyword = "";
    String extra = "";

    private UiHandler handler = new UiHandler(this, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept, so later calls return the same tree with its list
        // and loaded items instead of starting over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_blog, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onActivityCreated, so BlogManager stops calling back
        // into a destroyed fragment.
        blogManager.removeListener(this);
    }

    /**
     * 在不同条件下获取博客内容
     */
    final void loadBlogs(int offset, String category, String keyword, String extra) {
        // userId is cleared for any category other than "1" when no one is logged in. For example,
        // category "2" while logged out leaves it empty, while category "1" always takes
        // BaseApplication.userId. The field is set before the task is queued, since the task is
        // handed this fragment.
        if (!category.equalsIgnoreCase(String.valueOf(1))
                && !SessionManager.getInstance(getActivity()).isLoggedIn()) {
            userId = "";
        } else {
            userId = BaseApplication.userId;
        }
        // The task runs on TaskExecutor, and its result arrives later through onBlogsLoaded, not
        // here.
        TaskExecutor.execute(new BlogLoadTask(BlogItemFragment.this, offset, category, keyword, extra));
    }

    private void initViews(View rootView) {
        loadingBar = (CircularProgressView) rootView.findViewById(R.id.loading_bar);
        emptyView = (TextView) rootView.findViewById(R.id.blog_empty);
        emptyView.setVisibility(View.GONE);
        failView = (TextView) rootView.findViewById(R.id.fail_tv);
        failView.setVisibility(View.GONE);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.blog_list);
    }

    public void finishLoading() {
        // Marks the next loaded page as replacing the list and posts message 1002 to the handler.
        refreshing = true;
        handler.sendEmptyMessage(1002);
    }

    public void setCategory(int category) {
        this.category = String.valueOf(category);
    }

    @Override
    public void onBlogsLoaded(int taskId, BlogResponse response) {
        // Callbacks carrying any task id other than 153 are ignored.
        if (taskId == 153) {
            // A null response and an unparseable body both post 1003 and leave blogs, offset and
            // noMoreData unchanged.
            if (response == null) {
                handler.sendEmptyMessage(1003);
                return;
            }
            ArrayList<BlogInfo> newBlogs = BlogParser.parseBlogList(response.content);
            if (newBlogs == null) {
                handler.sendEmptyMessage(1003);
                return;
            }
            if (refreshing) {
                blogs.clear();
            }
            // 15 is treated as a full page. For example, with offset 30, a page of 12 blogs sets
            // noMoreData and moves offset to 42, so the next pull-up makes no request.
            if (newBlogs.size() < 15) {
                noMoreData = true;
            }
            offset += newBlogs.size();
            blogs.addAll(newBlogs);
            handler.sendEmptyMessage(1002);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Resets paging so the request starts from blog 0 and its result replaces the list.
        noMoreData = false;
        refreshing = true;
        offset = 0;
        loadBlogs(offset, category, keyword, extra);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadMore();
    }

    public void loadMore() {
        if (!noMoreData) {
            loadBlogs(offset, category, keyword, extra);
        } else {
            handler.sendEmptyMessage(1002);
        }
    }

    @Override
    public void onPersonalClick(BlogInfo blogInfo) {
        Intent intent = new Intent(getActivity(), BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogInfo);
        intent.putExtra("type", String.valueOf(3));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        blogManager = BlogManager.getInstance(getActivity());
        blogManager.addListener(this);
        failView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setEnabled(true);
        failView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        adapter = new BlogAdapter(getActivity(), blogs, category);
        adapter.setBlogClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // The first load after the activity is created replaces the list contents, the same as a
        // pull-down.
        refreshing = true;
        // Loading starts only when the list is empty and has never been fetched. Category "0" goes
        // through BlogLoader, which is handed the UiHandler, and every other category goes through
        // loadBlogs.
        if (blogs.size() == 0 && !hasFetched) {
            listView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            if (category.equalsIgnoreCase(String.valueOf(0))) {
                new BlogLoader(getActivity(), handler).load();
            } else {
                // 加载博客信息
                loadBlogs(offset, category, keyword, extra);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The position is shifted down by one before indexing blogs, so list position 1 opens
        // blogs index 0.
        BlogInfo info = blogs.get(position - 1);

        Intent intent = new Intent();

        // Type 0 opens the detail screen under request code 1004 and passes the index as "listid"
        // so onActivityResult can find the entry. Type 1 opens feedback without a result, and
        // other types do nothing.
        if (info.type == 0) {
            intent.setClass(getActivity(), BlogDetailActivity.class);
            intent.putExtra("blog_item", info);
            intent.putExtra("listid", position - 1);
            intent.putExtra("from", "blog_all");
            startActivityForResult(intent, 1004);
        } else if (info.type == 1) {// 转到意见反馈界面
            intent.setClass(getActivity(), FeedBackActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Inserts at index 0 without notifying the adapter, so the new entry appears on the next
     * data-set change.
     */
    public void addBlogAtTop(BlogInfo info) {
        if (blogs != null) {
            blogs.add(0, info);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {

            // Result 1014 replaces the entry at "listid" with the returned blog, and 1015 removes
            // it. With listid -1 the list is kept, and the adapter is redrawn only when a
            // blog_item came back.
            if (resultCode == 1014) {
                // 刷新当前博客，需要刷新博客列表
                int listid = data.getIntExtra("listid", -1);
                BlogInfo info = (BlogInfo) data.getSerializableExtra("blog_item");
                if (info != null) {
                    if (listid != -1)
                        blogs.set(listid, info);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 1015) {
                int listid = data.getIntExtra("listid", -1);
                BlogInfo info = (BlogInfo) data.getSerializableExtra("blog_item");
                if (info != null) {
                    if (listid != -1)
                        blogs.remove(listid);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retrying from the failure view reloads from the current offset and shows the progress
        // bar instead of the list until the handler updates the views.
        switch (v.getId()) {
            case R.id.fail_tv:
                //重新去连接
                loadBlogs(offset, category, keyword, extra);
                //把进度条再显示出来
                loadingBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
        }
    }
}
