/*
 * Searches community questions and keeps a history of searched keywords. A keyword from SearchEdit
 * or a tapped history row is written into keyword, page and mode, which LoadSearchTask reads on a
 * worker thread. Replies reach onResult while the activity is registered with CommunityApi, are
 * turned into Message codes, and are applied to the views by ResultHandler. LoadHistoryTask,
 * SaveHistoryTask and ClearHistoryTask load, refresh and clear the history list, posting to the
 * same handler. The search button doubles as cancel, and its current text decides which branch
 * checkSearchInput takes.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.ToastUtils;
import ideal.pet.community.adapter.CommunityResultAdapter;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.SearchResult;
import ideal.pet.community.view.SearchEdit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        SearchEdit.OnSearchClickListener, ResultCallback {
    private PullToRefreshListView pullListView;
    private CommunityResultAdapter resultAdapter;
    /**
     * Accumulates the loaded pages. Its items list is the one handed to CommunityResultAdapter, so
     * it is changed in place with clear and addAll and never reassigned.
     */
    private SearchResult searchResult = new SearchResult();
    private TextView searchButton;
    private SearchEdit searchEdit;
    private ListView historyListView;
    private LinearLayout historyLayout;
    private CommentDialog loadingDialog;
    /**
     * Package-visible because LoadSearchTask calls getCommunityList on it.
     */
    CommunityApi communityManager;

    /**
     * Read by LoadSearchTask when it runs. It is set from the edit text in checkSearchInput or
     * from a tapped history row before each search starts.
     */
    String keyword;
    public String getKeyword() {
        return keyword;
    }

    /**
     * Stays null unless the intent's "mode" extra is 4101, 4102 or 4103; LoadSearchTask passes it
     * unchanged.
     */
    String mode;
    /**
     * One-based page to request next. Page 1 makes onResult post 4097, which replaces the list;
     * any higher page posts 4098, which appends.
     */
    int page = 1;

    /**
     * Adapter over historyList that holds the activity weakly. It uses the activity both as the
     * inflater context and as click listener for each row's text and clear button, so row clicks
     * arrive in SearchActivity.onClick.
     */
    private static class HistoryAdapter extends BaseAdapter {
        private WeakReference<SearchActivity> activityRef;
        private List<String> items;
        public HistoryAdapter(SearchActivity activity, List<String> items) {
            this.activityRef = new WeakReference<SearchActivity>(activity);
            this.items = items;

        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activityRef.get()).inflate(
                        R.layout.history_search_item, null);
                holder.text = (TextView) convertView
                        .findViewById(R.id.search_item_tv);
                holder.clearButton = (TextView) convertView
                        .findViewById(R.id.search_clear_history_tv);
                holder.clearButton.setOnClickListener(activityRef.get());
                holder.text.setOnClickListener(activityRef.get());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // only the last row shows the "clear history" button
            if (getCount() - 1 == position) {
                holder.clearButton.setVisibility(View.VISIBLE);
            } else {
                holder.clearButton.setVisibility(View.GONE);
            }
            // The row index stored in the tag is what onClick uses to pick the keyword from
            // historyList.
            holder.text.setTag(position);
            holder.text.setText(items.get(position));
            return convertView;
        }
        private class ViewHolder {
            TextView text;
            TextView clearButton;
        }
    }

    private HistoryAdapter historyAdapter;
    /**
     * Package-visible so the background tasks in this package can post to it.
     */
    ResultHandler handler = new ResultHandler(this);
    /**
     * The same list instance is given to HistoryAdapter, so updates must change it in place and
     * then notify the adapter.
     */
    private List<String> historyList = new ArrayList<String>();
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Only hides the history layout when the list is empty; the cancel branch of checkSearchInput
     * shows it again.
     */
    private void updateHistory(List<String> keys) {
        historyList.clear();
        historyList.addAll(keys);
        historyAdapter.notifyDataSetChanged();
        if (historyList.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A missing extra gives -1, and an unknown value matches no case, so mode keeps its previous
     * value, which is null on a fresh activity.
     */
    private void parseMode() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("mode", -1);

        switch (type) {
        case 4101:
            mode = "yiliao";
            break;
        case 4102:
            mode = "yanghu";
            break;
        case 4103:
            mode = "zonghe";
            break;
        }
    }

    /**
     * The history adapter and the loading dialog are created before loadHistory starts, because
     * the handler touches both when the history reply arrives.
     */
    private void initViews() {
        historyListView = (ListView) findViewById(R.id.history_search_listview);

        pullListView = (PullToRefreshListView) findViewById(R.id.community_search_pull_listview);
        searchButton = (TextView) findViewById(R.id.search_tv);
        resultAdapter = new CommunityResultAdapter(this, searchResult.items,
                this);
        pullListView.setAdapter(resultAdapter);
        searchEdit = (SearchEdit) this.findViewById(R.id.community_page_edt);
        communityManager = CommunityApi.getInstance();
        historyLayout = (LinearLayout) findViewById(R.id.community_search_history_layout);
        loadingDialog = new CommentDialog(SearchActivity.this);

        historyAdapter = new HistoryAdapter(this, historyList);
        historyListView.setAdapter(historyAdapter);
        loadHistory();

    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);
        searchEdit.setOnSearchOnClickListener(this);
    }

    /**
     * SaveHistoryTask only reposts the stored keys as 4131, and only when the store already
     * contains the key.
     */
    private void saveKeyword(String key) {
        TaskExecutor.execute(new SaveHistoryTask(this, key));
        
    }

    private void showSearching() {
        loadingDialog.showProgress(getString(R.string.searching));
    }

    /**
     * Handles a click on the search/cancel button.
     * 
     * @return true if a search with a non-empty keyword should start
     */
    private boolean checkSearchInput() {
        // afterTextChanged sets the button to the search string when the edit box is non-empty and
        // to cancel otherwise, and a first result page also sets it to cancel. This comparison
        // therefore tells a search from a cancel.
        if (getString(R.string.search).equals(searchButton.getText().toString())) {
            keyword = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                showToast(getString(R.string.add_keyword_to_search));
            } else {
                return true;
            }
        } else {
            // cancel
            if (historyLayout.getVisibility() == View.VISIBLE
                    || historyList.size() == 0) {
                // finish does not return from this method, so the reset below still runs on the
                // way out.
                this.finish();
            }
            // Resets paging and empties the results so the next search starts at page 1 with a
            // blank list, then brings the history back.
            page = 1;
            searchResult.items.clear();
            resultAdapter.notifyDataSetChanged();

            historyLayout.setVisibility(View.VISIBLE);

        }
        return false;
    }

    private void loadSearchResults() {
        TaskExecutor.execute(new LoadSearchTask(this));
    }
    
    
    private void loadHistory(){
        TaskExecutor.execute(new LoadHistoryTask(this));
    }

    /**
     * One listener serves the search button, result rows, history rows and the confirm dialog,
     * told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ask_item_whole_layout:
            // The row's tag is read as an index into searchResult.items.
            int index = (Integer) v.getTag();

            Intent intent = new Intent(this, QuestionDetailActivity.class);
            intent.putExtra("community_id",
                    searchResult.items.get(index).id);
            intent.putExtra("name",
                    searchResult.items.get(index).name);
            intent.putExtra("user_id", searchResult.items.get(index).userId);
            startActivity(intent);
            break;
        case R.id.search_tv:
            if (checkSearchInput()) {
                // page is reset before the task is queued because LoadSearchTask reads it when it
                // runs. The keyword is saved to history for typed searches but not for history
                // rows.
                page = 1;
                loadSearchResults();
                showSearching();
                saveKeyword(keyword);
                historyLayout.setVisibility(View.GONE);
            }
            break;

        case R.id.search_item_tv:
            int position = (Integer) v.getTag();
            page = 1;
            keyword = historyList.get(position);
            loadSearchResults();
            historyLayout.setVisibility(View.GONE);
            showSearching();
            break;
        case R.id.search_clear_history_tv:
            // This activity is passed as the dialog's click listener.
            loadingDialog.showDeleteConfirm(
                    getString(R.string.sure_to_clear_history), this);
            break;
        case R.id.delete_layout_sure_tv:
            // A question's delete confirm carries its row; the history confirm carries nothing.
            if (v.getTag() instanceof Integer) {
                // For example, tag 2 hands row 2 and the id of items[2] to
                // DeleteSearchQuestionTask. On reply, onResult 8200 reads a WorkerThread's data
                // back as the row index that 4122 removes.
                int row = (Integer) v.getTag();
                resultAdapter.getCommentDialog().dismissDialog();
                TaskExecutor.execute(new DeleteSearchQuestionTask(row, searchResult.items.get(row).id));
            } else {
                clearHistory();
            }
            // Dismissed in both branches; the handler dismisses it again when the reply arrives.
            loadingDialog.dismissDialog();
            break;
        case R.id.delete_layout_cancel_tv:
            loadingDialog.dismissDialog();
            resultAdapter.getCommentDialog().dismissDialog();
            break;

        }

    }
    
    
    private void clearHistory(){
        TaskExecutor.execute(new ClearHistoryTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        // parseMode and initViews run before bindListeners, which needs the views that initViews
        // finds.
        parseMode();
        initViews();
        bindListeners();

    }

    /**
     * Applies worker results on the thread that created it, the main thread for an activity, while
     * holding the activity only weakly; once the activity is collected, messages are dropped.
     */
    static class ResultHandler extends Handler {
        private WeakReference<SearchActivity> activityRef;

        public ResultHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<SearchActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
            case 4097:
                // first page of search results
                SearchResult communityPage = (SearchResult) msg.obj;
                activityRef.get().searchResult.keyword = communityPage.keyword;
                activityRef.get().searchResult.totalPage = communityPage.totalPage;
                activityRef.get().searchResult.page = communityPage.page;
                activityRef.get().searchResult.items.clear();
                activityRef.get().searchResult.items
                        .addAll(communityPage.items);
                activityRef.get().resultAdapter.notifyDataSetChanged();
                activityRef.get().pullListView.onRefreshComplete();
                activityRef.get().historyLayout.setVisibility(View.GONE);
                // After the first page arrives the button reads cancel, so the next tap on it
                // takes the cancel branch.
                activityRef.get().searchButton.setText(activityRef.get()
                        .getString(R.string.cancel));
                break;
            case 4098:
                // further page of search results
                SearchResult topicPage = (SearchResult) msg.obj;
                activityRef.get().searchResult.keyword = topicPage.keyword;
                activityRef.get().searchResult.totalPage = topicPage.totalPage;
                activityRef.get().searchResult.page = topicPage.page;
                // Appends without clearing, so page 3 follows pages 1 and 2 in the list.
                activityRef.get().searchResult.items.addAll(topicPage.items);
                activityRef.get().resultAdapter.notifyDataSetChanged();
                activityRef.get().pullListView.onRefreshComplete();
                break;
            case 4099:
                // loading failed
                Toast.makeText(activityRef.get(),
                        activityRef.get().getString(R.string.get_data_fail),
                        Toast.LENGTH_SHORT).show();

                activityRef.get().pullListView.onRefreshComplete();
                break;
            case 4100:
                // no more pages
                Toast.makeText(activityRef.get(),
                        activityRef.get().getString(R.string.promote_end),
                        Toast.LENGTH_SHORT).show();
                activityRef.get().pullListView.onRefreshComplete();
                break;
            case 4131:
                // search history loaded
                List<String> keys = (List<String>) msg.obj;
                // updateHistory copies these keys into historyList rather than keeping this list.
                activityRef.get().updateHistory(keys);
                break;
            case 4133:
                // search history cleared
                activityRef.get().historyList.clear();
                activityRef.get().historyAdapter.notifyDataSetChanged();
                break;
            case 4122:
                // one of the user's questions deleted
                activityRef.get().searchResult.items.remove(msg.arg1);
                activityRef.get().resultAdapter.notifyDataSetChanged();
                break;
            case 4134:
                // clearing search history or deleting a question failed
                ToastUtils.showToast(activityRef.get(), activityRef.get()
                        .getString(R.string.delete_fail));
                break;
            }
            // Runs after every code, including ones with no case such as 4132, so any reply closes
            // the loading dialog.
            activityRef.get().loadingDialog.dismissDialog();
            
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null or empty text turns the button into cancel; any text turns it into search.
        if (null == s) {
            searchButton.setText(getString(R.string.cancel));
        } else {
            if (s.toString().length() == 0) {
                searchButton.setText(getString(R.string.cancel));
            } else {
                searchButton.setText(getString(R.string.search));

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        communityManager.removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        // position runs one ahead of the item index, so position 1 opens items[0].
        intent.putExtra("community_id",
                searchResult.items.get(position - 1).id);
        intent.putExtra("name",
                searchResult.items.get(position - 1).name);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity listens only between onResume and onPause.
        communityManager.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        communityManager.addListener(this);
    }

    @Override
    public void onSearchClick(View view) {
        searchEdit.setText("");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Builds Messages only and touches no views, leaving every view change to handler.
     */
    @Override
    public void onResult(int requestCode, TaskHolder data) {
        switch (requestCode) {
        case 8194:
            // A null holder and a reply that parseTopicPage cannot parse both become 4099, the
            // load-failed toast.
            if (data == null) {
                handler.sendEmptyMessage(4099);
                return;
            }
            SearchResult result = JsonParser.parseTopicPage(data.name);
            if (result == null) {
                handler.sendEmptyMessage(4099);
                return;
            }
            Message msg = handler.obtainMessage();
            msg.obj = result;
            // The page that was requested, not the page in the reply, decides replace versus
            // append.
            if (1 == page) {
                msg.what = 4097;
            } else {
                msg.what = 4098;
            }
            handler.sendMessage(msg);
            break;
        case 8200:
            // A zero error code with a WorkerThread holder posts 4122, carrying that task's
            // Integer data as arg1, the row to remove; any other outcome posts 4134.
            int errorCode = ResponseParser.getErrorCode(data == null ? null : data.name);
            if (0 == errorCode && data.thread instanceof WorkerThread) {
                handler.obtainMessage(4122, (Integer) ((WorkerThread) data.thread).getData(), 0).sendToTarget();
            } else {
                handler.sendEmptyMessage(4134);
            }
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Loads the next page only while pages remain; for example, page 2 of totalPage 3
        // moves page to 3.
        if (searchResult.page < searchResult.totalPage) {
            page = searchResult.page + 1;
            loadSearchResults();
        } else {
            // Asking past the last page posts 4100, which shows the end toast and stops the
            // refresh indicator.
            handler.sendEmptyMessage(4100);
        }
    }

}
