/*
 * Lists questions under two tabs, each with its own page counter, and loads them off the main
 * thread. The screen registers with CommunityApi as a listener, so onResult gets each reply: 8194
 * for list pages, 8200 for deletions. onResult parses the reply and sends a numbered message to
 * ResultHandler, the only code that changes the rows. 4097 replaces the rows with a first page and
 * 4098 appends a later page. 4099 means a load failed and 4100 means there are no more pages. 4122
 * removes a deleted row and 4123 reports a failed delete.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.adapter.CommunityResultAdapter;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.SearchResult;

import java.lang.ref.WeakReference;

/**
 * Questions of one asker, newest or most answered first. "mode" 4124 lists the current user's own
 * questions ("my help"); a long press on one of them deletes it.
 */
public class ClassificationActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    CommunityApi communityApi;
    /** The asker whose questions are listed, sent as user_id. */
    String classification;
    /** The question type sent with the list request; null lists every type. */
    String mode;
    /**
     * Reset to 1 on a tab switch and on pull-down, raised by pull-up, and lowered by one when a
     * load fails, never below 1.
     */
    int newestPage = 1;
    int hottestPage = 1;
    /** Row of the question being deleted. */
    int selectedPosition;

    private int currentTab = 0;
    /**
     * The adapter shares this object's items list, so the handler edits the list in place and then
     * calls notifyDataSetChanged. page and totalPage are those of the last reply applied.
     */
    private SearchResult questions = new SearchResult();
    private PullToRefreshListView listView;
    private CommunityResultAdapter adapter;
    private ResultHandler handler = new ResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A missing mode (default -1) or any other value leaves classification null.
        if (4124 == getIntent().getIntExtra("mode", -1)) {
            classification = BaseApplication.userId;
        }
        communityApi = CommunityApi.getInstance();
        // Unregistered in onDestroy, so a closed screen stops receiving replies.
        communityApi.addListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.classification_tabLayout);
        // The listener is attached only after both tabs are added, so this initial selection does
        // not call onTabSelected; onCreate's own loadQuestions fetches tab 0 instead.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.uo_to_date), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.advice), 1, false);
        tabLayout.setOnTabSelectedListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.classification_listview);
        // The adapter reports row taps and delete confirmations to onClick, with the row position
        // in the view's tag.
        adapter = new CommunityResultAdapter(this, questions.items, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadQuestions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        communityApi.removeListener(this);
    }

    private void loadQuestions() {
        TaskExecutor.execute(new LoadClassificationTask(this, currentTab, currentTab));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The previous tab's rows stay on screen until this tab's first page arrives as 4097 and
        // clears them.
        currentTab = tab.getPosition();
        newestPage = 1;
        hottestPage = 1;
        loadQuestions();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        newestPage = 1;
        hottestPage = 1;
        loadQuestions();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // If the last page applied was 3 of 3, nothing is requested. Message 4100 then shows the
        // last-page toast and stops the pull-up spinner.
        if (questions.page < questions.totalPage) {
            if (0 == currentTab) {
                newestPage++;
            } else {
                hottestPage++;
            }
            loadQuestions();
        } else {
            handler.sendEmptyMessage(4100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_item_whole_layout: {
                int position = (Integer) v.getTag();
                Intent intent = new Intent(this, QuestionDetailActivity.class);
                intent.putExtra("community_id", questions.items.get(position).id);
                startActivity(intent);
                break;
            }
            case R.id.delete_layout_sure_tv: {
                // Kept in a field because the delete task copies it into its code when it runs,
                // and the 4122 message removes the row at that code.
                selectedPosition = (Integer) v.getTag();
                TaskExecutor.execute(new DeleteClassificationQuestionTask(this, currentTab, 0,
                        questions.items.get(selectedPosition).id));
                adapter.getCommentDialog().showProgress(getString(R.string.deleting));
                break;
            }
            case R.id.delete_layout_cancel_tv:
                adapter.getCommentDialog().dismissDialog();
                break;
        }
    }

    /**
     * Parses here and hands the result to the handler, which changes the list on the main thread.
     */
    @Override
    public void onResult(int requestCode, TaskHolder holder) {
        switch (requestCode) {
            case 8194: {
                // A null holder or a body that parses to null both become 4099.
                SearchResult page = null == holder ? null : JsonParser.parseTopicPage(holder.name);
                if (null == page || !(holder.thread instanceof WorkerThread)) {
                    handler.sendEmptyMessage(4099);
                } else {
                    WorkerThread thread = (WorkerThread) holder.thread;
                    // The task carries the tab as data and the page it asked for as code.
                    Message msg = handler.obtainMessage(1 == thread.getCode() ? 4097 : 4098);
                    msg.arg1 = (Integer) thread.getData();
                    msg.obj = page;
                    handler.sendMessage(msg);
                }
                break;
            }
            case 8200: {
                int errorCode = ResponseParser.getErrorCode(holder == null ? null : holder.name);
                // Error code 0 counts as success; the row to remove is taken from the task's code.
                if (0 == errorCode && holder.thread instanceof WorkerThread) {
                    Message msg = handler.obtainMessage(4122);
                    msg.arg1 = ((WorkerThread) holder.thread).getCode();
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(4123);
                }
                break;
            }
        }
    }

    /**
     * Created in a field initializer of the activity, so it runs on the main thread. The weak
     * reference lets a destroyed screen be collected while messages are still queued, and such
     * messages are then ignored.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<ClassificationActivity> activityRef;

        ResultHandler(ClassificationActivity activity) {
            activityRef = new WeakReference<ClassificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassificationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 4097:
                case 4098: {
                    // A reply for a tab that is no longer shown is dropped.
                    if (msg.arg1 == activity.currentTab) {
                        SearchResult page = (SearchResult) msg.obj;
                        // For example, a pull-up on the newest tab that brings page 2 gives 4098,
                        // which appends page 2's rows after page 1's.
                        if (4097 == msg.what) {
                            activity.questions.items.clear();
                        }
                        activity.questions.items.addAll(page.items);
                        activity.questions.page = page.page;
                        activity.questions.totalPage = page.totalPage;
                        activity.adapter.notifyDataSetChanged();
                    }
                    // Runs even for a dropped reply, so the refresh spinner always stops.
                    activity.listView.onRefreshComplete();
                    break;
                }
                case 4099:
                    // Undoes the increment from pull-up, so the next pull-up asks for the same
                    // page again; newestPage 3 becomes 2, and a failed first page stays at 1.
                    if (0 == activity.currentTab) {
                        if (activity.newestPage > 1) {
                            activity.newestPage--;
                        }
                    } else if (activity.hottestPage > 1) {
                        activity.hottestPage--;
                    }
                    Toast.makeText(activity, activity.getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                    activity.listView.onRefreshComplete();
                    break;
                case 4100:
                    Toast.makeText(activity, activity.getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                    activity.listView.onRefreshComplete();
                    break;
                case 4122:
                    // Checked because a reload may have shortened the list since the delete was
                    // tapped.
                    if (msg.arg1 < activity.questions.items.size()) {
                        activity.questions.items.remove(msg.arg1);
                    }
                    activity.adapter.getCommentDialog().dismissDialog();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 4123:
                    Toast.makeText(activity, activity.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    activity.adapter.getCommentDialog().dismissDialog();
                    break;
            }
        }
    }
}
