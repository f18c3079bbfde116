/*
 * Shows the current user's bonuses in a pull-to-refresh list, ten per page, and lets the user
 * submit a new bonus through a dialog. Loads and submits run as tasks on TaskExecutor, and their
 * results come back through onResult. onResult parses each response, records the paging info and
 * posts a message to BonusHandler, which then changes the list and the views. currentPage and
 * totalPages are shared by the refresh callbacks, onResult and the handler, and the adapter reads
 * the same bonuses list that the handler fills.
 */
package ideal.pet.personal.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.Bonus;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.util.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registered as a SessionManager listener in onCreate and removed in onDestroy. It also receives
 * the list's pull gestures and taps on the empty-state text.
 */
public class UserBonusActivity extends DialogActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,ResultCallback {
    private PullToRefreshListView bonusList;
    private BonusAdapter adapter;
    private TextView emptyView;
    /**
     * Shared by reference with BonusAdapter, so the handler's clear and addAll calls appear in the
     * list once notifyDataSetChanged runs.
     */
    private ArrayList<Bonus> bonuses = new ArrayList<>();
    /**
     * One-based page number. The refresh callbacks step it before each load, and onResult then
     * overwrites it with the page the server reports.
     */
    private int currentPage = 1;
    /**
     * Starts at 1, so a pull-up before any page info arrives is treated as being on the last page.
     */
    private int totalPages = 1;
    private AlertDialog progressDialog;
    private ProgressBar loadingBar;

    /**
     * Created along with the activity, so it handles messages on the thread that built the
     * activity, which Android makes the main thread; onResult posts here instead of touching views
     * itself.
     */
    private BonusHandler handler = new BonusHandler(this);

    private void initViews() {
        bonusList = (PullToRefreshListView) findViewById(R.id.user_bonus_list);
        bonusList.setOnRefreshListener(this);
        // Keeps an adapter that already exists, so a second call binds the same adapter and list
        // again.
        if (adapter == null) {
            adapter = new BonusAdapter(bonuses);
        }
        bonusList.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.bonus_empty);
        emptyView.setOnClickListener(this);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    /**
     * Turns result messages into view changes: 8000 when a load failed, 8001 when a page was
     * answered, 8002 when no page is left, 8003 when a submit returned nothing, and 8004 when a
     * submit was answered. The activity is held only weakly, so a queued message does not keep a
     * closed activity reachable, and messages that arrive after it is collected are ignored.
     */
    private static class BonusHandler extends Handler {
        private final WeakReference<UserBonusActivity> activityRef;

        public BonusHandler(UserBonusActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 8000:
                        activityRef.get().showToast(activityRef.get().getString(R.string.get_bonus_error));
                        if (activityRef.get().bonusList != null) {
                            // Ends the pull animation whether or not a pull gesture started the
                            // failed load.
                            activityRef.get().bonusList.onRefreshComplete();
                        }
                        // A failed next-page load steps back, so the same page is requested again.
                        if (activityRef.get().currentPage > 1) {
                            activityRef.get().currentPage--;
                        }
                        // When the list is empty, the failure text replaces the loading bar; when
                        // rows are present, only the toast is shown.
                        if (activityRef.get().bonuses.size() == 0) {
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            activityRef.get().emptyView.setVisibility(View.VISIBLE);
                            activityRef.get().emptyView.setText(R.string.get_info_fail);
                        }

                        break;
                    case 8001:
                        activityRef.get().loadingBar.setVisibility(View.GONE);

                        // arg1 carries the server's error code. Only 0 counts as success; any
                        // other code, or a null parse result, is sent again as 8000 so that both
                        // kinds of failure share one path.
                        if (msg.arg1 == 0) {
                            ArrayList<Bonus> temp = (ArrayList<Bonus>) msg.obj;
                            if (temp != null) {
                                // Page one replaces the rows and later pages append to them;
                                // onResult has already set currentPage from the response. For
                                // example, after a pull-down, page 1 arrives, the old rows are
                                // cleared and the new ten are added.
                                if (activityRef.get().currentPage == 1) {
                                    activityRef.get().bonuses.clear();
                                }
                                activityRef.get().bonuses.addAll(temp);
                                if (activityRef.get().adapter != null) {
                                    activityRef.get().adapter.notifyDataSetChanged();
                                }
                                if (activityRef.get().bonusList != null) {
                                    activityRef.get().bonusList.onRefreshComplete();
                                }
                                // Reached only on success, so the empty text here means the user
                                // has no bonuses, not that loading failed.
                                if (activityRef.get().bonuses.size() == 0) {
                                    activityRef.get().emptyView.setVisibility(View.VISIBLE);
                                    activityRef.get().emptyView.setText(R.string.bonus_empty);
                                }
                            } else {
                                sendEmptyMessage(8000);
                            }

                        } else {
                            sendEmptyMessage(8000);
                        }

                        break;
                    case 8002:
                        // Sent by onPullUpToRefresh when no page is left; nothing is loaded, and
                        // the pull animation is only ended.
                        if (activityRef.get().bonusList != null) {
                            activityRef.get().bonusList.onRefreshComplete();
                        }
                        activityRef.get().showToast(activityRef.get().getString(R.string.last_page));
                        break;
                    case 8003:
                        activityRef.get().hideProgressDialog();
                        activityRef.get().showToast(activityRef.get().getString(R.string.get_info_fail));
                        break;
                    case 8004:
                        activityRef.get().hideProgressDialog();
                        if (msg.arg1 == 0) {
                            activityRef.get().showToast(activityRef.get().getString(R.string.add_bonus_succ));
                            // Reloads from page one so the new bonus appears. The old rows are
                            // cleared only when that page arrives.
                            activityRef.get().currentPage = 1;
                            activityRef.get().loadBonuses(BaseApplication.userId, activityRef.get().currentPage, 10);

                        } else {
                            // A nonzero code is looked up in ShopConstants.errorMessages to get
                            // the toast text.
                            activityRef.get().showToast(ShopConstants.errorMessages.get(msg.arg1));
                        }
                        break;
                }
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading bar is shown and the empty text hidden only while the list is empty; with rows
     * showing, the pull-to-refresh header acts as the indicator. Every call in this class passes a
     * count of 10.
     */
    private void loadBonuses(String userId, int page, int count) {
        if (bonuses.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        TaskExecutor.execute(new BonusCountTask(this, userId, page, count));
    }

    /**
     * Package-visible rather than private, so other classes in this package can start a submit;
     * its answer reaches onResult.
     */
    void addBonus(String bonus, String orderID) {
        TaskExecutor.execute(new BonusSubmitTask(this, bonus, orderID));
    }

    /**
     * GuideLayoutListener is attached to the decor view's observer and runs on a later layout
     * pass. Adding a listener to an observer that is no longer alive throws IllegalStateException,
     * hence the early return.
     */
    private void showGuide() {
        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        if (!vto.isAlive()) {
            return;
        }

        vto.addOnGlobalLayoutListener(new GuideLayoutListener(this));
    }

    private void showAddBonusDialog() {
        // The inflated view is passed both to the dialog and to BonusInputClickListener on the
        // confirm button; the dialog has no negative button.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_bonus, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_bonus)
                .setPositiveButton(R.string.confirm, new BonusInputClickListener(this, v))
                .setView(v)
                .create();

        dialog.show();
    }

    @Override
    public void onResult(int callBackType, TaskHolder data) {
        switch (callBackType) {
            case 3109:
                if (data == null) {
                    handler.sendEmptyMessage(8000);
                } else {
                    // obtainMessage takes a Message from the pool with this handler already set as
                    // its target.
                    Message msg = handler.obtainMessage();
                    msg.what = 8001;
                    msg.arg1 = ResponseParser.getErrorCode(data.name);

                    if (msg.arg1 == 0) {
                        msg.obj = ResponseParser.parseBonusList(data.name);
                        //拿到page信息
                        int[] page = ResponseParser.parsePageInfo(data.name);
                        if (page != null) {
                            totalPages = page[1];
                            currentPage = page[2];
                        }
                    }

                    handler.sendMessage(msg);
                }
                break;
            case 3110:
                if (data == null) {
                    handler.sendEmptyMessage(8003);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 8004;
                    msg.arg1 = ResponseParser.getErrorCode(data.name);
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Always restarts at page one. The old rows stay visible until that page arrives.
        currentPage = 1;
        loadBonuses(BaseApplication.userId, currentPage, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, with totalPages 3 and currentPage 3, a pull-up sends 8002 and loads
        // nothing. With currentPage 2, it moves to 3 and requests that page, and if the request
        // fails, case 8000 moves the counter back to 2.
        if (currentPage == totalPages) {
            handler.sendEmptyMessage(8002);
        } else {
            currentPage++;
            loadBonuses(BaseApplication.userId, currentPage, 10);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bonus_empty:
                // Retries the page held in currentPage, which a failed load has already stepped
                // back if it was above 1.
                loadBonuses(BaseApplication.userId, currentPage, 10);
                break;
        }
    }

    /**
     * The dialog is built on first use and reused afterwards; hideProgressDialog only dismisses
     * it.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                    .setView(R.layout.dialog_progress)
                    .create();
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing if the dialog was never built.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bonus);

        SessionManager.getInstance(this).addListener(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        initViews();
        // The first load requests page 1, the field's initial value.
        loadBonuses(BaseApplication.userId, currentPage, 10);

        boolean has = PreferencesHelper
                .getBoolean(this, "newbie_guide_addbouns", false);

        if (!has) {
            // The flag is written before the guide is shown, so the guide appears only on the
            // first launch that reads false.
            PreferencesHelper.putBoolean(this, "newbie_guide_addbouns", true);
            showGuide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_bonus_list, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener added in onCreate.
        SessionManager.getInstance(this).removeListener(this);
        if (bonuses != null) {
            bonuses.clear();
            bonuses = null;
        }
        // A null token removes every pending callback and message, so no queued result reaches the
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_bonus_add:
                showAddBonusDialog();
                break;
        }
        // The add item also falls through to the superclass call, whose result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so getView can inflate with the activity and call getString and
     * getResources. getItemId returns the position, so ids change when rows shift.
     */
    private class BonusAdapter extends BaseAdapter {
        private ArrayList<Bonus> bonuses;

        public BonusAdapter(ArrayList<Bonus> bonuses) {
            this.bonuses = bonuses;
        }

        @Override
        public int getCount() {
            return bonuses.size();
        }

        @Override
        public Object getItem(int position) {
            return bonuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BonusAdapter.BonusViewHolder holder;
            // A new row inflates the item layout once and caches its child views in the tag; a
            // recycled row reads them back instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserBonusActivity.this).inflate(R.layout.item_bonus_list, null);
                holder = new BonusViewHolder();

                holder.itemBg = (LinearLayout) convertView.findViewById(R.id.bonus_item_bg);
                holder.priceView = (TextView) convertView.findViewById(R.id.bonus_prices);
                holder.nameView = (TextView) convertView.findViewById(R.id.bonus_name);
                holder.snView = (TextView) convertView.findViewById(R.id.bonus_sn);
                holder.minUseView = (TextView) convertView.findViewById(R.id.bonus_use_min);
                holder.timeView = (TextView) convertView.findViewById(R.id.bonus_use_time);
                holder.labelView = (ImageView) convertView.findViewById(R.id.bonus_label_iv);

                convertView.setTag(holder);
            } else {
                holder = (BonusViewHolder) convertView.getTag();
            }
            Bonus bonus = bonuses.get(position);
            holder.priceView.setText("￥" + bonus.typeMoney);
            holder.nameView.setText(bonus.typeName);
            holder.snView.setText(bonus.bonusSn);
            // The minimum amount and the date range are filled into format strings from resources.
            holder.minUseView.setText(getString(R.string.bonus_min, bonus.minGoodsAmount));
            holder.timeView.setText(getString(R.string.bonus_use_time, bonus.formattedUseStartDate, bonus.formattedUseEndDate));
            // A bonus whose status mentions "order_id" (a link to its order) is shown as used. This check wins over
            // the expiry check.
            if (bonus.status.contains("order_id")) {
                holder.itemBg.setBackgroundResource(R.drawable.bonus_disable_bg);//红包改为不可用
                holder.priceView.setTextColor(Color.GRAY);
                holder.nameView.setTextColor(Color.GRAY);
                holder.snView.setTextColor(Color.GRAY);
                holder.minUseView.setTextColor(Color.GRAY);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setImageResource(R.drawable.bonus_used);
            } else if (System.currentTimeMillis() > Long.parseLong(bonus.useEndDate) * 1000 + 28800000) {
                holder.itemBg.setBackgroundResource(R.drawable.bonus_disable_bg);//红包改为不可用
                holder.priceView.setTextColor(Color.GRAY);
                holder.nameView.setTextColor(Color.GRAY);
                holder.snView.setTextColor(Color.GRAY);
                holder.minUseView.setTextColor(Color.GRAY);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setImageResource(R.drawable.bonus_over_time);
            } else {
                // Every branch sets the background, the text colors and the label visibility,
                // because a recycled row keeps the look of the bonus it last showed.
                holder.itemBg.setBackgroundResource(R.drawable.bonus_bg);
                holder.priceView.setTextColor(Color.parseColor("#a6b5d2"));
                holder.nameView.setTextColor(getResources().getColor(R.color.text_color_38));
                holder.snView.setTextColor(getResources().getColor(R.color.text_color_38));
                holder.minUseView.setTextColor(getResources().getColor(R.color.text_color_38));
                holder.labelView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class BonusViewHolder {
            LinearLayout itemBg;
            TextView priceView;
            TextView nameView;
            TextView snView;
            TextView minUseView;
            TextView timeView;
            ImageView labelView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Analytics pause and resume calls bracket each period in which the activity is in the
        // foreground.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
