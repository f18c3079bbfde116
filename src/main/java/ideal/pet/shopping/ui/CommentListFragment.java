/*
 * Shows one good's comments as a paged pull-to-refresh list. initViews reads GOOD_ID from the
 * arguments and queues a CommentLoadTask on TaskExecutor. ShopApi, which the fragment joins as a
 * listener in onCreate and leaves in onDestroy, answers through onResult. onResult forwards the
 * raw response or a failure to CommentHandler. The handler then updates the shared comments list,
 * the adapter, the empty/list visibility and the page counters. currentPage is advanced before a
 * request is sent, then corrected from the response or rolled back on failure.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.ShopApi;
import com.welvaNex.parser.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.CommentAdapter;
import ideal.pet.shopping.model.Comment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommentListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    /**
     * Number of comments asked for per request.
     */
    private static int pageSize = 10;
    private PullToRefreshListView listView;
    private CommentAdapter adapter;
    private View rootView;
    private Activity activity;
    private TextView emptyView;
    private ProgressBar loadingBar;

    /**
     * Backing list given to CommentAdapter; it is only cleared and appended in place, so the
     * adapter always sees the current contents.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Page of the most recent request, starting at 1; the handler overwrites it with the page the
     * server reports.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private String goodId = "";

    /**
     * Holds the fragment through a weak reference, so queued messages do not keep a destroyed
     * fragment reachable.
     */
    private CommentHandler handler = new CommentHandler(this);

    private static class CommentHandler extends Handler {

        private final WeakReference<CommentListFragment> fragmentRef;

        public CommentHandler(CommentListFragment fragment) {
            fragmentRef = new WeakReference<CommentListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may have been collected while the message waited; nothing is updated
            // then.
            if (fragmentRef.get() == null) {
                return;
            }
            if (fragmentRef.get().listView != null) {
                // Every message, including the last-page notice, ends the spinning refresh header.
                fragmentRef.get().listView.onRefreshComplete();
            }

            switch (msg.what) {
            case 201:
                String content = (String) msg.obj;
                int code = ResponseParser.getErrorCode(content);
                // A non-zero code shows no toast and only steps a pulled-up page back.
                if (code == 0) {
                    ArrayList<Comment> commments = ResponseParser.parseCommentList(content);

                    if (fragmentRef.get().loadingBar.getVisibility() == View.VISIBLE) {
                        fragmentRef.get().loadingBar.setVisibility(View.GONE);
                    }
                    // Page 1 replaces the list and later pages append; e.g. ten comments plus a
                    // second page of ten gives twenty rows.
                    if (fragmentRef.get().currentPage == 1) {
                        // Reset data
                        fragmentRef.get().comments.clear();
                        if (commments != null) {
                            fragmentRef.get().comments.addAll(commments);
                            if (fragmentRef.get().adapter != null) {
                                fragmentRef.get().adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (commments != null) {
                            fragmentRef.get().comments.addAll(commments);
                            if (fragmentRef.get().adapter != null) {
                                fragmentRef.get().adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The empty check runs after the merge, so an empty first page hides the list
                    // and shows the empty text.
                    if (fragmentRef.get().comments.isEmpty()) {
                        fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
                        fragmentRef.get().emptyView.setText(R.string.goods_comment_empty);
                        fragmentRef.get().listView.setVisibility(View.GONE);
                    } else {
                        fragmentRef.get().emptyView.setVisibility(View.GONE);
                        fragmentRef.get().listView.setVisibility(View.VISIBLE);
                    }

                    // Index 1 is taken as the total page count and index 2 as the current page;
                    // without page info the locally advanced page stays.
                    int[] pageInfo = ResponseParser.parsePageInfo(content);
                    if (pageInfo != null) {
                        fragmentRef.get().totalPages = pageInfo[1];
                        fragmentRef.get().currentPage = pageInfo[2];
                    }
                } else {
                    fragmentRef.get().rollBackPage();
                }
                break;
            case 202:
                // A missing result undoes the page step and tells the user that loading failed.
                fragmentRef.get().rollBackPage();
                Toast.makeText(fragmentRef.get().activity, R.string.loading_fail, Toast.LENGTH_SHORT).show();
                break;
            case 203:
                // Sent when a pull-up reaches the last page; no request is made.
                Toast.makeText(fragmentRef.get().activity, R.string.last_page, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.comment_listview);
        adapter = new CommentAdapter(activity, comments);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        emptyView = (TextView) view.findViewById(R.id.loading_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle, because getArguments() returns
        // null when none was set.
        goodId = args.getString("GOOD_ID");

        // The first load runs as soon as the views exist, with currentPage still 1.
        loadComments(goodId, currentPage, pageSize);
    }

    private void loadComments(String goodId, int page, int pageSize) {
        if (this.goodId != null) {
            TaskExecutor.execute(new CommentLoadTask(this, goodId, page, pageSize));
        }
    }

    /**
     * Undoes the increment from onPullUpToRefresh after a failed load; the page never drops below
     * 1.
     */
    private void rollBackPage() {
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    public void onResult(int action, TaskHolder holder) {
        switch (action) {
        // Only action 3406 is handled; a null holder counts as failure, otherwise holder.name
        // carries the raw response for parsing.
        case 3406:
            if (holder == null) {
                handler.sendEmptyMessage(202);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = holder.name;
                msg.what = 201;
                handler.sendMessage(msg);
            }
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarting at page 1 makes the handler clear the list before adding the fresh results.
        currentPage = 1;
        loadComments(goodId, currentPage, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With currentPage 3 and totalPages 3, no request is sent and the last-page toast appears
        // instead.
        if (currentPage < totalPages) {
            currentPage++;
            loadComments(goodId, currentPage, pageSize);
        } else {
            handler.sendEmptyMessage(203);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShopApi.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the list and its loaded
        // data survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_good_comment, null);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShopApi.getInstance().removeListener(this);
    }

}
