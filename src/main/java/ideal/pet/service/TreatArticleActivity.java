/*
 * Loads the treatment articles in the background and shows them in an expandable list with every
 * group opened. startLoading runs a TreatArticleRunnable on a new thread, and results come back
 * through onResult from the ArticleApi singleton. onResult passes them to the static
 * ArticleHandler as messages, and the handler changes the list and views. registerListeners needs
 * shopSession from onCreate and the list view from initViews. onPause and onResume remove and
 * re-add the session listener, and onDestroy clears pending messages and releases the adapter.
 */
package ideal.pet.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.ArticleApi;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.adapter.TreatExpandableAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.PostDetail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
* Shows the treatment articles as an expandable list.
* */
public class TreatArticleActivity extends BaseActivity implements ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, ResultCallback {

    private ExpandableListView articleListView;
    private TreatExpandableAdapter articleAdapter;
    /**
     * The adapter keeps this same list, and ArticleHandler clears and refills it, so it must stay
     * the instance passed to the adapter in initViews.
     */
    private ArrayList<PostDetail> articleList = new ArrayList<>();
    private ProgressBar loadingBar;
    /**
     * Set in onCreate from ArticleApi.getInstance(), before registerListeners adds this activity
     * as a listener.
     */
    ArticleApi shopSession;
    private RelativeLayout animLayout;

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive;
     * onDestroy empties its queue.
     */
    private ArticleHandler handler = new ArticleHandler(this);

    private void initViews() {
        articleListView = (ExpandableListView) findViewById(R.id.treat_article_expandableListView);
        // The adapter is built around the still-empty articleList, so later data needs only
        // notifyDataSetChanged.
        articleAdapter = new TreatExpandableAdapter(this, articleList);
        articleListView.setAdapter(articleAdapter);
        animLayout = (RelativeLayout) findViewById(R.id.treat_article_anim_layout);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    private void registerListeners() {
        shopSession.addListener(this);
        articleListView.setOnGroupExpandListener(this);
        articleListView.setOnGroupCollapseListener(this);
    }

    /**
     * Shows animLayout and runs the load on a plain new thread instead of the main thread.
     */
    private void startLoading() {
        animLayout.setVisibility(View.VISIBLE);
        new Thread(new TreatArticleRunnable(this)).start();
    }

    /**
     * Only state code 3608 is handled. A null holder, or a name that parses to no list, sends
     * 1001. A parsed list becomes the object of message 1002. Other codes are ignored.
     */
    @Override
    public void onResult(int stateCode, TaskHolder holder) {
        ArticleApi session = shopSession;
        switch (stateCode) {
            case 3608:
                if (holder == null) {
                    handler.sendEmptyMessage(1001);
                } else {
                    ArrayList<PostDetail> list = JsonParser.parseLevelList(holder.name);
                    if (list == null) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 1002;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    /**
     * shopSession is set before registerListeners uses it, and initViews runs before startLoading
     * so animLayout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treat_article);
        shopSession = ArticleApi.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initViews();
        registerListeners();
        startLoading();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a late result cannot touch the views of a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        articleAdapter.release();
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Uses the view the adapter recorded for this group and leaves the arrow as it is when
        // none is recorded; the tag must be a GroupHolder set by the adapter.
        View fileView = (View) articleAdapter.getGroupViews().get(groupPosition);
        if (fileView != null) {
            TreatExpandableAdapter.GroupHolder partHolder = (TreatExpandableAdapter.GroupHolder) fileView.getTag();
            partHolder.groupPic.setBackgroundResource(R.drawable.close_arrow);

        }

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Same lookup as onGroupCollapse, but sets the expanded arrow.
        View fileView = (View) articleAdapter.getGroupViews().get(groupPosition);
        if (fileView != null) {
            TreatExpandableAdapter.GroupHolder partHolder = (TreatExpandableAdapter.GroupHolder) fileView.getTag();
            partHolder.groupPic.setBackgroundResource(R.drawable.expend_arrow);
        }

    }

    private static class ArticleHandler extends Handler {
        private final WeakReference<TreatArticleActivity> activity;

        public ArticleHandler(TreatArticleActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, every message is dropped.
            if (activity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    activity.get().loadingBar.setVisibility(View.GONE);
                    Toast.makeText(activity.get().getBaseContext(), activity.get().getString(R.string.get_bonus_error), Toast.LENGTH_SHORT).show();
                    break;
                // Replaces the list contents, refreshes the adapter, then expands groups 0 to
                // getGroupCount()-1 as the adapter now reports them.
                case 1002:
                    ArrayList<PostDetail> postList = (ArrayList<PostDetail>) msg.obj;
                    activity.get().articleList.clear();
                    activity.get().articleList.addAll(postList);
                    activity.get().articleAdapter.notifyDataSetChanged();
                    int groupCount = activity.get().articleListView.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        activity.get().articleListView.expandGroup(i);
                    }
                    // The loading bar is hidden on success here and on failure in 1001.
                    activity.get().loadingBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        // The listener is removed while paused and added back in onResume.
        shopSession.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        shopSession.addListener(this);
    }


}
