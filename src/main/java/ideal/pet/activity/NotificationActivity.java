/*
 * Shows a paged list of notifications with pull-down refresh, pull-up paging, tap to open,
 * long-press to delete, and reward dialogs. Load, mark-read and delete requests run through
 * TaskExecutor. Their results come back in onResult, which only packs them into messages for
 * NotificationHandler, so all list and view changes happen in handleMessage. The activity owns the
 * notifications list, which the adapter reads directly, along with page and selectedNotification,
 * which the handler reads when a result arrives; selectedNotification must therefore be set before
 * a read or delete task starts. Pushes from GetuiNotifier are parsed and inserted at the top of
 * the list.
 */
package ideal.pet.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.JsonParser;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.link.route.UrlRouter;
import ideal.pet.model.Notification2;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.view.flake.FlakeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh, task-result and push listener, so every event lands in one of
 * the methods below.
 */
public class NotificationActivity extends DialogActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback, GetuiNotifier.PushListener {
    private PullToRefreshListView notificationList;
    private NotificationAdapter adapter;
    private TextView emptyView;
    private ProgressBar loadingBar;
    /**
     * The adapter holds this same list object, so edits here show on screen after
     * notifyDataSetChanged. Pushed items are inserted at index 0.
     */
    private ArrayList<Notification2> notifications = new ArrayList<Notification2>();
    /**
     * Holds the activity through a weak reference, so a message handled after the activity is
     * collected does nothing.
     */
    private NotificationHandler handler = new NotificationHandler(this);
    private AlertDialog progressDialog;
    /**
     * A value of 1 makes the next successful load replace the list instead of appending to it.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * The row last tapped or long-pressed. Read and delete results act on this object, so it must
     * not change before their messages arrive.
     */
    Notification2 selectedNotification;

    private void initViews() {
        notificationList = (PullToRefreshListView) findViewById(R.id.user_notifications_list);
        notificationList.setOnRefreshListener(this);
        // The adapter is created once and kept if initViews runs again.
        if (adapter == null) {
            adapter = new NotificationAdapter(notifications);
        }
        notificationList.setAdapter(adapter);
        // Long-press is set on the wrapped ListView from getRefreshableView, not on the
        // pull-to-refresh wrapper.
        notificationList.setOnItemClickListener(this);
        ((ListView) notificationList.getRefreshableView())
                .setOnItemLongClickListener(this);
        // The empty view also works as a retry button: tapping it reloads (see onClick).
        emptyView = (TextView) findViewById(R.id.notifications_empty);
        emptyView.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    /**
     * Acts on the JSON in data according to the type. Malformed JSON or a missing key is only
     * logged, and nothing is shown. Types other than the four handled here do nothing.
     */
    private void handleNotification(Notification2 notification2) {
        if (notification2.type == Notification2.TYPE_BEAN) {//获得一次活体
            try {
                JSONObject object = new JSONObject(notification2.data);
                // Only the value under "bean" is passed to the bean dialog.
                String bean = object.getString("bean");
                showBeanDialog(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (notification2.type == Notification2.TYPE_BONUS) {//获取一次优惠券
            try {
                JSONObject object = new JSONObject(notification2.data);
                // Reads the value under the exact key "bouns".
                String bouder = object.getString("bouns");
                showBonusDialog(bouder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (notification2.type == Notification2.TYPE_URL ||
                notification2.type == Notification2.TYPE_LINK) {//调用连接路由
            try {
                JSONObject object = new JSONObject(notification2.data);
                String url = object.getString("url");
                // Both URL kinds send the "url" value to UrlRouter, with this activity as the
                // context.
                UrlRouter route = new UrlRouter();
                route.route(this, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void markNotificationRead(String notificationId) {
        // Blocks the screen until the handler gets READ_NOTIFICATION or READ_NOTIFICATION_FAIL and
        // dismisses the dialog. Only after a success does the handler open selectedNotification.
        showProgress(getString(R.string.handleing));
        TaskExecutor.execute(new NotificationReadTask(this, notificationId));
    }

    private void loadNotifications() {
        // The full-screen loading bar shows only while nothing is listed, so paging does not cover
        // rows already shown. The handler hides it on every message.
        if (notifications.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        TaskExecutor.execute(new NotificationLoader(this));
    }

    public void dismissProgress() {
        // Does nothing if showProgress has never been called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void deleteNotification(String notificationId) {
        // Same pattern as markNotificationRead. On error code 0, DELETE_NOTIFICATION removes
        // selectedNotification from the list.
        showProgress(getString(R.string.deleteing));
        TaskExecutor.execute(new NotificationDeleteTask(this, notificationId));
    }

    private void showBonusDialog(String bouns) {
        View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_notification_bouds, null);
        ImageView dialogImageView = (ImageView) dialogView
                .findViewById(R.id.imageView);
        TextView boundTv = (TextView) dialogView
                .findViewById(R.id.bound_tv);
        TextView boundNum = (TextView) dialogView
                .findViewById(R.id.bound_num);
        // Tapping the image hands the two text views, the image and the bonus value to
        // BonusAnimationClickListener.
        dialogImageView.setOnClickListener(new BonusAnimationClickListener(this, boundTv, dialogImageView, boundNum, bouns));
        AlertDialog dialog2 = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogBgTransparentStyle).setView(dialogView).create();
        dialog2.show();
        // The close listener needs dialog2, so it is attached only after the dialog has been
        // built.
        dialogView.findViewById(R.id.imageView2).setOnClickListener(new DialogDismissClickListener(this, dialog2));
    }

    private void showBeanDialog(String beans) {
        // 活体
        View dialogView = getLayoutInflater().inflate(
                R.layout.dialog_bean_animation, null);
        // The root of this layout is itself a FlakeView, animated here with 24 flakes. Dismissing
        // the dialog runs FlakeStopDismissListener.
        FlakeView flakeView = (FlakeView) dialogView;
        flakeView.setFlakeCount(24);
        AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogBgTransparentStyle).setView(dialogView).create();
        dialog.setOnDismissListener(new FlakeStopDismissListener(this, flakeView));
        dialog.show();
        NotificationHandler handler = new NotificationHandler(this);
        // After 1500 ms, DismissThenActionRunnable receives the dialog and the bean value. The
        // shake sound starts at the same time the dialog opens.
        handler.postDelayed(new DismissThenActionRunnable(this, dialog, beans), 1500);
        MediaPlayer mp_bg = MediaPlayer.create(this, R.raw.shake);
        mp_bg.start();
    }

    final void showMoneyDialog(String money) {
        View dialogView = getLayoutInflater().inflate(R.layout.pop_window,
                null);
        ((TextView) dialogView.findViewById(R.id.tv_money)).setText(money);
        AlertDialog tmp = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogBgTransparentStyle).setView(dialogView).create();
        // The button closes the dialog through DialogCloseClickListener.
        dialogView.findViewById(R.id.btn_ikow)
                .setOnClickListener(new DialogCloseClickListener(this, tmp));

        Window dialogWindow = tmp.getWindow();
        // The window animation style is set before show() so that it applies to the dialog's
        // appearance.
        dialogWindow.setWindowAnimations(R.style.DialogAnimaStyle);
        tmp.show();
    }

    private void showProgress(String message) {
        // One dialog is reused for every read and delete. Touching outside it does not close it.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).create();
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        Window window = progressDialog.getWindow();
        // The content view and message are set again after each show(), so a reused dialog shows
        // the latest text.
        window.setContentView(R.layout.dialog_progress);
        ((TextView) window.findViewById(R.id.dialog_content)).setText(message);
    }

    @Override
    public void onResult(int taskId, TaskHolder data) {
        // For each of the three task ids, non-null data sends the success message and null data
        // sends the matching _FAIL message. A load passes the raw response in obj. Read and delete
        // pass only the parsed error code in arg1. Any other task id is ignored.
        switch (taskId) {
            case 4904:
                if (data != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = NotificationHandler.LOAD_NOTIFICATION;
                    msg.obj = data.name;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(NotificationHandler.LOAD_NOTIFICATION_FAIL);
                }
                break;
            case 4905:
                if (data != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = NotificationHandler.READ_NOTIFICATION;
                    msg.arg1 = ResponseParser.getErrorCode(data.name);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(NotificationHandler.READ_NOTIFICATION_FAIL);
                }
                break;
            case 4906:
                if (data != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = NotificationHandler.DELETE_NOTIFICATION;
                    msg.arg1 = ResponseParser.getErrorCode(data.name);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(NotificationHandler.DELETE_NOTIFICATION_FAIL);
                }
                break;
        }
    }

    @Override
    public void onPushMessage(int taskId, String message) {
        // A null message or one that fails to parse is dropped. A parsed one goes to index 0, so
        // the newest notification is listed first.
        if (message != null) {
            Notification2 notification = JsonParser.parseNotification(message);
            if (notification != null) {
                notifications.add(0, notification);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Going back to page 1 makes a successful load clear the list before adding rows.
        page = 1;
        loadNotifications();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page is advanced before loading. A failed load steps it back, so the next pull-up asks
        // for the same page again.
        page++;
        loadNotifications();
    }

    @Override
    public void onClick(View v) {
        // Only the empty view has this listener, so this is the retry path after an empty or
        // failed load.
        switch (v.getId()) {
            case R.id.notifications_empty:
                loadNotifications();
                break;
        }
    }

    /**
     * Runs each result against the activity's views and list. Every message first hides the
     * loading bar. When the activity has already been collected, the message is ignored.
     */
    static class NotificationHandler extends Handler {
        private static final int LOAD_NOTIFICATION = 1;
        private static final int LOAD_NOTIFICATION_FAIL = 2;
        private static final int READ_NOTIFICATION = 3;
        private static final int READ_NOTIFICATION_FAIL = 4;
        private static final int DELETE_NOTIFICATION = 5;
        private static final int DELETE_NOTIFICATION_FAIL = 6;
        private final WeakReference<NotificationActivity> activityRef;

        public NotificationHandler(NotificationActivity activity) {
            activityRef = new WeakReference<NotificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().loadingBar.setVisibility(View.GONE);
                switch (msg.what) {
                    case LOAD_NOTIFICATION:
                        ArrayList<Notification2> list = JsonParser.parseNotificationList((String) msg.obj);
                        if (list != null) {
                            // Page 1 replaces the list and later pages append. For example, on
                            // page 3 a result of 10 rows is added after the 20 already shown.
                            if (activityRef.get().page == 1) {
                                activityRef.get().notifications.clear();
                            }
                            activityRef.get().notifications.addAll(list);
                            if (activityRef.get().adapter != null) {
                                activityRef.get().adapter.notifyDataSetChanged();
                            }
                            if (activityRef.get().notifications.size() == 0) {
                                activityRef.get().emptyView.setVisibility(View.VISIBLE);
                                activityRef.get().emptyView.setText(R.string.notifications_empty);
                            } else {
                                activityRef.get().emptyView.setVisibility(View.GONE);
                            }
                            // An empty page shows the no-more-data toast, even on page 1, where
                            // the empty view also shows.
                            if (list.size() == 0) {
                                Toast.makeText(activityRef.get(), R.string.pagelasterr, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A response that parses to null shows the fetch-failure text. page is
                            // left unchanged in this case.
                            activityRef.get().emptyView.setVisibility(View.VISIBLE);
                            activityRef.get().emptyView.setText(R.string.get_info_fail);
                        }
                        if (activityRef.get().notificationList != null) {
                            activityRef.get().notificationList.onRefreshComplete();
                        }
                        break;
                    case LOAD_NOTIFICATION_FAIL:
                        if (activityRef.get().page > 1) {
                            activityRef.get().page--;
                        }
                        if (activityRef.get().notificationList != null) {
                            activityRef.get().notificationList
                                    .onRefreshComplete();
                        }
                        Toast.makeText(activityRef.get(),
                                R.string.get_data_fail,
                                Toast.LENGTH_SHORT)
                                .show();
                        // Error text appears only when nothing is listed. Otherwise the existing
                        // rows stay and only the toast shows.
                        if (activityRef.get().notifications.size() == 0) {
                            activityRef.get().loadingBar.setVisibility(View.GONE);
                            activityRef.get().emptyView.setVisibility(View.VISIBLE);
                            activityRef.get().emptyView.setText(R.string.get_info_fail);
                        }
                        break;
                    case READ_NOTIFICATION:
                        activityRef.get().dismissProgress();
                        // Error code 0 means success. The action runs first, then the row is
                        // marked read and redrawn in gray. Any other code leaves the row unread.
                        if (msg.arg1 == 0) {
                            activityRef.get().handleNotification(activityRef.get().selectedNotification);
                            activityRef.get().selectedNotification.read = true;
                            if (activityRef.get().adapter != null) {
                                activityRef.get().adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(activityRef.get(), R.string.loading_fail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case READ_NOTIFICATION_FAIL:
                        activityRef.get().dismissProgress();
                        Toast.makeText(activityRef.get(), R.string.loading_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case DELETE_NOTIFICATION:
                        activityRef.get().dismissProgress();
                        // On success the row disappears. The empty view returns if that row was
                        // the last one.
                        if (msg.arg1 == 0) {
                            activityRef.get().notifications.remove(activityRef.get().selectedNotification);
                            if (activityRef.get().adapter != null) {
                                activityRef.get().adapter.notifyDataSetChanged();
                            }
                            if (activityRef.get().notifications.size() == 0) {
                                activityRef.get().emptyView.setVisibility(View.VISIBLE);
                                activityRef.get().emptyView.setText(R.string.notifications_empty);
                            }
                        } else {
                            Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.delete_shopcart_good_fial), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DELETE_NOTIFICATION_FAIL:
                        activityRef.get().dismissProgress();
                        Toast.makeText(activityRef.get(), R.string.delete_shopcart_good_fial, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // Both listeners are registered before the first load, so the first result reaches
        // onResult.
        NotificationApi.getInstance().addListener(this);
        GetuiNotifier.getInstance().addListener(this);
        initViews();
        loadNotifications();
        // Clears GetuiNotifier's stored received messages once the list starts loading.
        GetuiNotifier.getInstance().clearReceivedMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners and drops queued handler messages, so no result touches views
        // after destroy.
        NotificationApi.getInstance().removeListener(this);
        GetuiNotifier.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions count one leading row before the first notification, so position -
        // 1 indexes the data.
        selectedNotification = notifications.get(position - 1);
        // Read URL and LINK items open straight away. Read BONUS and BEAN items only show
        // notification_read_error. Read items of other types do nothing. Unread items go to the
        // server first.
        if (selectedNotification.read) {
            if (selectedNotification.type == Notification2.TYPE_URL || selectedNotification.type == Notification2.TYPE_LINK) {
                handleNotification(selectedNotification);
            } else if (selectedNotification.type == Notification2.TYPE_BONUS || selectedNotification.type == Notification2.TYPE_BEAN) {
                Toast.makeText(this, getString(R.string.notification_read_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            markNotificationRead(selectedNotification.id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedNotification = notifications.get(position - 1);
        if (selectedNotification != null) {
            // Deletion is offered only when the notification's userId equals
            // BaseApplication.userId. Confirming runs ItemSelectClickListener.
            if (selectedNotification.userId.equals(BaseApplication.userId)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.notification_delete_title)
                        .setMessage(R.string.notification_delete_message)
                        .setPositiveButton(R.string.confirm, new ItemSelectClickListener(this))
                        .create()
                        .show();
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }


    /**
     * Renders the activity's list by reference. Its image options skip the memory cache, cache on
     * disk, decode as RGB_565 and use ic_empty as the placeholder.
     */
    private class NotificationAdapter extends BaseAdapter {
        private ArrayList<Notification2> notifications;
        private DisplayImageOptions displayOptions;

        public NotificationAdapter(ArrayList<Notification2> list) {
            notifications = list;
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
                    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                    .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and builds its ViewHolder only when there is no recycled view.
            // Otherwise it reuses the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(NotificationActivity.this).inflate(
                        R.layout.item_notification, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.notification_title);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.notification_time);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.notification_content);
                holder.image = (ImageView) convertView.findViewById(R.id.notification_img);
                holder.labelImage = (ImageView) convertView.findViewById(R.id.notification_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Notification2 notification2 = notifications.get(position);
            holder.titleView.setText(notification2.title);
            // Colors and label visibility are set in both branches, so a recycled row never keeps
            // another item's read state.
            if (notification2.read) {
                holder.titleView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                holder.contentView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                holder.labelImage.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(getResources().getColor(android.R.color.black));
                holder.contentView.setTextColor(getResources().getColor(android.R.color.black));
                holder.labelImage.setVisibility(View.VISIBLE);
            }
            holder.timeView.setText(notification2.time);
            holder.contentView.setText(notification2.content);
            // Rows with no image URL hide the ImageView instead of showing a placeholder.
            if (!TextUtils.isEmpty(notification2.img)) {
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(notification2.img, holder.image, displayOptions);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView contentView;
            ImageView image, labelImage;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Analytics.onResume in onResume.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

}
