/*
 * Shows a paged log of SignInNotice rows for the current user in a pull-to-refresh list, under a
 * header with a title picture, the user's avatar and a summary line decorated with three emoji
 * images. loadLog runs an AllStartLogTask through TaskExecutor. Results arrive in onResult, where
 * code 4908 carries JSON from which the header data and page count are read, and the raw JSON is
 * then posted to LogHandler. The handler parses the rows into logItems, which LogAdapter reads
 * directly, and switches between the list, the progress bar and the error hint. Pull-down reloads
 * page 1, and pull-up asks for the next page until totalPage is reached.
 */
package ideal.pet.personal.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.JsonParser;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.personal.ui.signin.SignInNotice;
import ideal.view.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity_allstart_log
 */
public class AllStartLogActivity extends DialogActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {
    private PullToRefreshListView listView;
    private LogAdapter logAdapter;
    private DisplayImageOptions displayOptions;
    private View headerView;
    private CircleImageView avatarView;
    private ImageView titlePic;
    private TextView contentText;
    private TextView hintText;
    private ProgressBar progressBar;
    /**
     * The 1-based page requested most recently; while it is 1, the next successful result replaces
     * the rows instead of appending to them.
     */
    private int page = 1;
    /**
     * Rows asked for in each request; the same value is passed to every loadLog call.
     */
    private final int pageSize = 10;
    /**
     * Last page as read from total.totalPage in onResult; it starts at 1, so a pull-up before any
     * result only shows the last-page toast.
     */
    private int totalPage = 1;
    /**
     * Together with contentString, these are header inputs set in onResult; bindHeader does
     * nothing while either one is still null, e.g. when the JSON lacked the config or total
     * object.
     */
    private String titlePicUrl;
    private String contentString;
    /**
     * The same list object is handed to LogAdapter, so the handler's clear and addAll calls show
     * up after notifyDataSetChanged.
     */
    private ArrayList<SignInNotice> logItems = new ArrayList<SignInNotice>();
    /**
     * Created during activity construction on the main thread, so its messages update the views on
     * that thread.
     */
    private LogHandler handler = new LogHandler(this);

    /**
     * Applies task results to the views. It holds the activity weakly so that queued messages do
     * not keep a finished activity alive, and it drops any message once the activity is gone.
     */
    private static class LogHandler extends Handler {
        private final WeakReference<AllStartLogActivity> activityRef;

        public LogHandler(AllStartLogActivity activity) {
            activityRef = new WeakReference<AllStartLogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null)
                return;
            switch (msg.what) {
                // Failure: shows a toast, ends the refresh animation, hides the list and the
                // spinner, and shows the failure text in hintText in their place.
                case 1001:
                    Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.get_data_fail),
                            Toast.LENGTH_SHORT).show();
                    if (activityRef.get().listView != null) {
                        activityRef.get().listView.onRefreshComplete();
                    }
                    activityRef.get().hintText.setVisibility(View.VISIBLE);
                    activityRef.get().hintText.setText(R.string.get_data_fail);
                    activityRef.get().listView.getRefreshableView().setVisibility(View.GONE);
                    activityRef.get().listView.setVisibility(View.GONE);
                    activityRef.get().progressBar.setVisibility(View.GONE);
                    break;
                // Success: msg.obj is the raw JSON string that onResult posted.
                case 1000:
                    String json = (String) msg.obj;
                    ArrayList<SignInNotice> items = JsonParser
                            .parseFavoriteList(json);
                    // A null parse result is handled the same way as a failure, in the else
                    // branch.
                    if (items != null) {
                        // A first-page result replaces the rows and redraws the header from the
                        // values onResult just stored. Later pages only append, e.g. page 3 adds
                        // up to ten rows after the twenty already shown.
                        if (activityRef.get().page == 1) {
                            activityRef.get().logItems.clear();
                            activityRef.get().bindHeader();
                        }
                        activityRef.get().logItems.addAll(items);

                        if (activityRef.get().logAdapter != null) {
                            activityRef.get().logAdapter.notifyDataSetChanged();
                        }
                        if (activityRef.get().listView != null) {
                            activityRef.get().listView.onRefreshComplete();
                        }
                        if (activityRef.get().progressBar.getVisibility() == View.VISIBLE) {
                            activityRef.get().progressBar.setVisibility(View.GONE);
                        }
                        activityRef.get().listView.getRefreshableView().setVisibility(View.VISIBLE);
                        activityRef.get().listView.setVisibility(View.VISIBLE);
                    } else {
                        activityRef.get().hintText.setVisibility(View.VISIBLE);
                        activityRef.get().hintText.setText(R.string.get_data_fail);
                        activityRef.get().listView.getRefreshableView().setVisibility(View.GONE);
                        activityRef.get().listView.setVisibility(View.GONE);
                        activityRef.get().progressBar.setVisibility(View.GONE);
                    }
                    break;
                // Posted by onPullUpToRefresh when no page is left; it only shows a toast and ends
                // the pull-up animation.
                case 1002:
                    Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.last_page),
                            Toast.LENGTH_SHORT).show();
                    if (activityRef.get().listView != null) {
                        activityRef.get().listView.onRefreshComplete();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the header: it turns three two-character markers in contentString into emoji images,
     * then loads the title picture and the avatar through ImageLoader with displayOptions.
     */
    private void bindHeader() {
        // Both values come from onResult; until then the header keeps its layout defaults.
        if (contentString == null || titlePicUrl == null) return;
        SpannableString spann = new SpannableString(contentString);
        Resources res = getResources();
        Drawable d = res.getDrawable(R.drawable.emoji_1f3c6);
        // Each drawable gets bounds at its intrinsic size, which ImageSpan needs in order to
        // measure and draw it.
        d.setBounds(0, 0, d.getIntrinsicWidth(),
                d.getIntrinsicHeight());
        Resources res1 = getResources();
        Drawable d1 = res1.getDrawable(R.drawable.emoji_1f3bb);
        d1.setBounds(0, 0, d1.getIntrinsicWidth(),
                d1.getIntrinsicHeight());
        Resources res2 = getResources();
        Drawable d2 = res2.getDrawable(R.drawable.emoji_1f31f);
        d2.setBounds(0, 0, d2.getIntrinsicWidth(),
                d2.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // Only the first occurrence of each marker is covered by its image. contentString must
        // contain "!!", "@@" and "##", because a missing marker gives indexOf -1 and setSpan then
        // throws.
        spann.setSpan(imageSpan, contentString.indexOf("!!"), contentString.indexOf("!!") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ImageSpan imageSpan1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
        spann.setSpan(imageSpan1, contentString.indexOf("@@"), contentString.indexOf("@@") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ImageSpan imageSpan2 = new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);
        spann.setSpan(imageSpan2, contentString.indexOf("##"), contentString.indexOf("##") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentText.setText(spann);
        ImageLoader.getInstance().displayImage(titlePicUrl, titlePic,
                displayOptions, null);
        // The avatar URL is a fixed base string with the current user's getWebsite() value
        // appended directly, with no separator added.
        ImageLoader.getInstance().displayImage("http://api.petsite.example/pethouse" + BaseApplication.getCurrentUser().getWebsite(),
                avatarView, displayOptions, null);
    }

    /**
     * Runs one AllStartLogTask for the given page through TaskExecutor; it does not change
     * this.page, so callers set page first.
     */
    private void loadLog(String userId, int page, int pageSize) {
        AllStartLogTask task = new AllStartLogTask(this, userId, page, pageSize);
        TaskExecutor.execute(task);
    }

    /**
     * Only result code 4908 is acted on; any other code is ignored.
     */
    @Override
    public void onResult(int resultCode, TaskHolder taskHolder) {
        switch (resultCode) {
            case 4908:
                // A null holder or an empty body posts message 1001 instead.
                if (taskHolder != null && !TextUtils.isEmpty(taskHolder.name)) {
                    try {
                        // Reads config.title_pic, total.totalPage and total.day, month and year;
                        // the three counts fill the allstart_content format string in that order.
                        JSONObject object = new JSONObject(taskHolder.name);
                        titlePicUrl = object.getJSONObject("config").getString("title_pic");
                        JSONObject total = object.getJSONObject("total");
                        totalPage = total.getInt("totalPage");
                        int day = total.getInt("day");
                        int month = total.getInt("month");
                        int year = total.getInt("year");
                        contentString = getString(R.string.allstart_content, day, month, year
                        );

                    } catch (JSONException e) {
                        // A parse error keeps the earlier header values and totalPage, but the
                        // JSON is still posted as message 1000 for the row parser.
                        e.printStackTrace();
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 1000;
                    msg.obj = taskHolder.name;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1001);
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> pullToRefreshBase) {
        // Resets to page 1 so the handler clears the old rows when this result arrives.
        page = 1;
        loadLog(BaseApplication.userId, page, pageSize
        );
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Loads the next page only while below totalPage, e.g. page 2 of 3 loads page 3, while
        // page 3 of 3 posts 1002 instead.
        if (page < totalPage) {
            page++;
            loadLog(BaseApplication.userId, page, pageSize
            );
        } else {
            handler.sendEmptyMessage(1002);
        }
    }

    /**
     * Keeps a row's two text views in that row's tag so that recycled rows skip findViewById.
     */
    private static class LogViewHolder {
        public AppCompatTextView timeView;
        public AppCompatTextView detailView;
    }

    /**
     * Adapter over the activity's logItems; it keeps that same list object, so it must be notified
     * after the list changes.
     */
    public static class LogAdapter extends BaseAdapter {
        private ArrayList<SignInNotice> logItems;
        private Context context;

        public LogAdapter(Context context, ArrayList<SignInNotice> logItems) {
            super();
            this.logItems = logItems;
            this.context = context;
        }

        /**
         * Styles only the first two characters of content, the start of the day text, as black,
         * 1.5 times size and bold; content must be at least two characters long or setSpan throws.
         */
        private void setStyledDate(
                String content, TextView textView) {
            SpannableString spanString = new SpannableString(content);
            ForegroundColorSpan span1 = new ForegroundColorSpan(
                    Color.BLACK);
            spanString.setSpan(span1, 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan span2 = new RelativeSizeSpan(1.5f);
            spanString.setSpan(span2, 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan span3 = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(span3, 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanString);
        }


        @Override
        public int getCount() {
            // Reports zero rows when the list is null.
            return logItems != null ? logItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return logItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogViewHolder holder;
            // A row is inflated only when there is no view to recycle; passing a null parent to
            // inflate means the root layout parameters from the layout file are not applied.
            if (convertView == null) {
                holder = new LogViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_allstart_log, null);
                holder.timeView = (AppCompatTextView) convertView
                        .findViewById(R.id.time);
                holder.detailView = (AppCompatTextView) convertView
                        .findViewById(R.id.detail);
                convertView.setTag(holder);
            } else {
                holder = (LogViewHolder) convertView.getTag();
            }
            SignInNotice item = logItems.get(position);


            // buttonText is parsed as a long and multiplied by 1000 before both the day and the
            // month formatting, e.g. 1500000000 becomes 1500000000000; non-numeric text throws
            // NumberFormatException.
            setStyledDate(DateTimeUtils.formatDay(Long.parseLong(item.buttonText)*1000)+"\n"+
                    DateTimeUtils.formatMonth(Long.parseLong(item.buttonText)*1000),holder.timeView);



            // Types 1, 2 and 3 pick the detail text and, as a left icon, the same drawable the
            // header uses for "!!", "@@" and "##" in turn; other types set nothing, so a recycled
            // row keeps its previous detail.
            if (item.type == 1) {
                holder.detailView.setText(R.string.allstart_detail_1);
                holder.detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_1f3c6, 0, 0, 0);
            } else if (item.type == 2) {
                holder.detailView.setText(R.string.allstart_detail_2);
                holder.detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_1f3bb, 0, 0, 0);
            } else if (item.type == 3) {
                holder.detailView.setText(R.string.allstart_detail_3);
                holder.detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_1f31f, 0, 0, 0);
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allstart_log);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Registered here and removed again in onDestroy.
        NotificationApi.getInstance().addListener(this);
        // Shared by the title picture and the avatar: images are cached in memory and on disk,
        // scaled to the exact view size and decoded as RGB_565, which uses two bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        listView = (PullToRefreshListView) findViewById(R.id.allstart_log_listview);
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_allstart_log_header, null);
        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        listView.getRefreshableView().addHeaderView(headerView);
        titlePic = (ImageView) headerView.findViewById(R.id.title_pic);
        // The title picture height is 5/12 of the screen width, multiplied before the integer
        // division, e.g. 1080 px wide gives 5400 / 12 = 450 px.
        titlePic.getLayoutParams().height = AppUtil.getScreenWidth(this) * 5 / 12;
        avatarView = (CircleImageView) headerView.findViewById(R.id.avatar);
        contentText = (TextView) headerView.findViewById(R.id.content);
        listView.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hintText = (TextView) findViewById(R.id.hint_tv);
        logAdapter = new LogAdapter(this, logItems);
        listView.setAdapter(logAdapter);
        // The first load uses page 1, and the progress bar stays visible until the handler hides
        // it.
        loadLog(BaseApplication.userId, page, pageSize
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationApi.getInstance().removeListener(this);
        // Drops queued messages so none of them reaches the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Analytics session calls come in pairs, one in onPause and one in onResume.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
