/*
 * Loads the first page of activities for the chosen type once, in onCreate, through the shared
 * PetHouseApi. The reply comes back through onResult and is parsed on the calling thread. Only the
 * list swap and the adapter refresh are posted to the UI thread, and a tap passes the tapped item
 * to the matching detail screen.
 */
package ideal.pet.discovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.adapter.ActivityListAdapter;
import ideal.pet.api.JsonParser;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.model2.ActivityItem;

import java.util.ArrayList;

/**
 * The list of activities (or tips, by the "activity_type" extra): the first page of the server's
 * list (1864); a tap opens the activity.
 */
public class ActivityListsActivity extends BaseActivity implements ResultCallback, AdapterView.OnItemClickListener {
    PetHouseApi requestManager;
    private final ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
    private ActivityListAdapter adapter;
    private String activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_lists);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activityType = getIntent().getStringExtra("activity_type");
        if (activityType == null) {
            // With no extra the screen lists activities; the same value goes to the adapter, to
            // the load request and to each detail screen it opens.
            activityType = "activity";
        }
        ListView list = (ListView) findViewById(R.id.activity_list);
        adapter = new ActivityListAdapter(this, items, activityType);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        requestManager = PetHouseApi.createOssService(this);
        requestManager.addListener(this);
        // Only page 1 is ever requested, since this screen has no paging.
        TaskExecutor.execute(new ActivityListLoadRunnable(this, BaseApplication.userId, 1, activityType));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestManager.removeListener(this);
    }

    @Override
    public void onResult(int code, final TaskHolder task) {
        // Codes other than 1864 are dropped, and so is a null task, which leaves the current list
        // as it is.
        if (code != 1864 || task == null) {
            return;
        }
        // Parsing happens on the callback thread; only the list swap is posted to the UI thread.
        final ArrayList<ActivityItem> page = JsonParser.parseActivityList(task.name);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply that does not parse gives null and keeps the list already shown.
                if (page != null) {
                    items.clear();
                    items.addAll(page);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A photo contest (type 4) has its own screen, as a push for one opens it.
        Intent intent = new Intent(this, items.get(position).type == 4 ? ActiDetailSendPicActivity.class
                : ActiDetailNormalActivity.class);
        // The whole item is passed, so ActiDetailSendPicActivity can show it without fetching it
        // by id.
        intent.putExtra("activity_item", items.get(position));
        intent.putExtra("activity_type", activityType);
        startActivity(intent);
    }
}
