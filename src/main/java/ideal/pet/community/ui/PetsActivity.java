/*
 * Lists the current user's pets in a pull-to-refresh list and lets the user pick, open or delete
 * one. Loading and deleting run off the main thread as RefreshPetsTask and DeletePetTask through
 * TaskExecutor. Their results come back through onResult, which this activity receives as a
 * CommunityApi listener only between onResume and onPause. onResult turns each result into a
 * message code for PetsHandler. PetsHandler then changes the shared pets list, the adapter and the
 * dialog on the thread that built the activity.
 */
package ideal.pet.community.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.model.PetInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user's pets. Started for a result, a tapped pet goes back as "petdetail"; otherwise
 * it opens the pet's page. A long press offers to delete the pet.
 */
public class PetsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    /**
     * Shared by the adapter and the click handlers, and replaced only inside PetsHandler, so the
     * list and the adapter's notification change on the same thread.
     */
    List<PetInfo> pets = new ArrayList<PetInfo>();
    /**
     * Dismissed by PetsHandler once a delete result arrives, whether it succeeded or not.
     */
    CommentDialog loadingDialog;
    private PullToRefreshListView listView;
    private PetAdapter adapter;
    /**
     * Built in a field initializer, so the handler binds to the looper of the thread that creates
     * the activity, the main thread.
     */
    private PetsHandler handler = new PetsHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pets);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listView = (PullToRefreshListView) findViewById(R.id.pets_listview);
        adapter = new PetAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
        loadingDialog = new CommentDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener and the reload go together: each return to this screen, for example from a
        // pet's page or from adding a pet, fetches the list again.
        CommunityApi.getInstance().addListener(this);
        TaskExecutor.execute(new RefreshPetsTask(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results that arrive while paused are not delivered here; the reload in the next onResume
        // covers them.
        CommunityApi.getInstance().removeListener(this);
    }

    void deletePet(String petId) {
        TaskExecutor.execute(new DeletePetTask(this, 0, petId));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        TaskExecutor.execute(new RefreshPetsTask(this));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Nothing loads on pull-up; completing at once only ends the refresh state.
        listView.onRefreshComplete();
    }

    /** Positions count the list's refresh header, so pets[position - 1] is the tapped pet. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PetInfo pet = pets.get(position - 1);
        // getCallingActivity is non-null only when this screen was started for a result, as
        // RecourseActivity does with request 1010; then the tapped pet is handed back instead of
        // opened.
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("petdetail", pet));
            finish();
        } else {
            startActivity(new Intent(this, PetDetailActivity.class).putExtra("pet_detail_data", pet));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        new AlertDialog.Builder(this).setMessage(R.string.is_sure_to_delete_this_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DeletePetListener(this, position)).show();
        // Returning true consumes the long press, so it is not also handled as a tap.
        return true;
    }

    @Override
    public void onResult(int action, TaskHolder holder) {
        switch (action) {
            case 8217: {
                // The list stays null on a null holder, empty text or a JSON error. A null list
                // maps to 4099, the failure toast. Any parsed list, even an empty one, maps to
                // 4097 and replaces the shown pets.
                List<PetInfo> list = null;
                try {
                    if (holder != null && !TextUtils.isEmpty(holder.name)) {
                        list = JsonParser.parseTopicList(new JSONObject(holder.name).getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(list == null ? 4099 : 4097);
                msg.obj = list;
                handler.sendMessage(msg);
                break;
            }
            case 8218: {
                // A null holder passes null to the parser; error code 0 maps to 4122 (reload), any
                // other code to 4123 (failure toast).
                int errorCode = ResponseParser.getErrorCode(holder == null ? null : holder.name);
                handler.sendEmptyMessage(0 == errorCode ? 4122 : 4123);
                break;
            }
        }
    }

    private static class PetsHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a closed activity alive; messages that arrive
         * after it is gone are dropped.
         */
        private WeakReference<PetsActivity> activityRef;

        PetsHandler(PetsActivity activity) {
            activityRef = new WeakReference<PetsActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            PetsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only sent by onResult with a non-null list, which is what the unchecked cast
                // relies on.
                case 4097:
                    activity.pets.clear();
                    activity.pets.addAll((List<PetInfo>) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    // The refresh state ends on both success and failure, so a failed pull does
                    // not leave the list refreshing.
                    activity.listView.onRefreshComplete();
                    break;
                case 4099:
                    Toast.makeText(activity, activity.getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                    activity.listView.onRefreshComplete();
                    break;
                case 4122:
                    activity.loadingDialog.dismissDialog();
                    // After a successful delete the whole list is fetched again rather than one
                    // row being removed locally.
                    TaskExecutor.execute(new RefreshPetsTask(activity));
                    break;
                case 4123:
                    activity.loadingDialog.dismissDialog();
                    Toast.makeText(activity, activity.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private static class PetAdapter extends BaseAdapter {
        private PetsActivity activity;

        PetAdapter(PetsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.pets.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; no stable id comes from PetInfo.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a row is inflated only when there is no view to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.pets_item, null);
            }
            PetInfo pet = activity.pets.get(position);
            // The image address is the pet's avatar key placed between a fixed prefix and the
            // "_0s.jpg" suffix.
            ImageLoader.getInstance().displayImage("http://images.example/" + pet.avatar + "_0s.jpg",
                    (ImageView) convertView.findViewById(R.id.pets_item_avatar_img));
            ((TextView) convertView.findViewById(R.id.pets_item_name_tv)).setText(pet.name);
            ((TextView) convertView.findViewById(R.id.pets_item_breed_tv)).setText(pet.getSpeciesBreed());
            return convertView;
        }
    }
}
