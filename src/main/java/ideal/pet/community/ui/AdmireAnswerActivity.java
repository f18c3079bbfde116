/*
 * Shows a paged, pull-to-refresh list of answers and opens the question detail screen when a row's
 * text is tapped. Pull-down resets page to 1, and pull-up advances it until the last page the
 * server reports. Each load runs through TaskExecutor and comes back through onResult, which
 * parses the reply and posts it to the handler. The handler either replaces answerPage.items
 * (first page) or appends to it, and the adapter renders that same list. Results are received only
 * between onResume and onPause, while the activity is registered with CommunityApi.
 */
package ideal.pet.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.model.Answer;
import ideal.pet.community.model.AnswerPage;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdmireAnswerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    private PullToRefreshListView listView;
    private AdmireAnswerAdapter adapter;
    private RelativeLayout loadingLayout;
    private ProgressBar progressBar;
    /**
     * Page number of the request in flight; onResult reads it to choose between replacing and
     * appending, and a failed later page steps it back.
     */
    int page = 1;
    /**
     * Accumulated list state; its items list is shared by reference with the adapter, so it is
     * only ever cleared and refilled, never reassigned.
     */
    private AnswerPage answerPage = new AnswerPage();
    /**
     * Built while the activity is constructed, so its messages run on that thread's looper; every
     * list and view change after a load goes through it.
     */
    private AdmireAnswerHandler handler = new AdmireAnswerHandler(this);

    /**
     * Holds the activity only weakly so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class AdmireAnswerHandler extends Handler {

        private WeakReference<AdmireAnswerActivity> activityRef;

        public AdmireAnswerHandler(AdmireAnswerActivity activity) {
            this.activityRef = new WeakReference<AdmireAnswerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 4126:
                    AnswerPage page = (AnswerPage) msg.obj;

                    // Later page: items are appended and the paging fields overwritten with the
                    // new page's, so after pages 1 and 2 of 5 answerPage.page is 2 and the next
                    // pull-up asks for 3.
                    activityRef.get().answerPage.items.addAll(page.items);
                    activityRef.get().answerPage.total = page.total;
                    activityRef.get().answerPage.totalPages = page.totalPages;
                    activityRef.get().answerPage.page = page.page;

                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().listView.onRefreshComplete();
                    break;
                case 4127:
                    AnswerPage tmp = (AnswerPage) msg.obj;

                    // First page: clearing first makes a pull-down refresh replace the list
                    // instead of duplicating it; the initial loading layout is hidden afterwards.
                    activityRef.get().answerPage.items.clear();
                    activityRef.get().answerPage.items.addAll(tmp.items);
                    activityRef.get().answerPage.total = tmp.total;
                    activityRef.get().answerPage.totalPages = tmp.totalPages;
                    activityRef.get().answerPage.page = tmp.page;

                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().loadingLayout
                            .setVisibility(View.GONE);
                    break;

                // get data fail
                case 4128:
                    // A failed later page is requested again on the next pull-up.
                    if (activityRef.get().page > 1) {
                        activityRef.get().page--;
                    }
                    activityRef.get().showToast(activityRef.get().getString(R.string.get_data_fail));
                    activityRef.get().listView.onRefreshComplete();
                    break;

                // Last page already reached; no request was made, so only the toast and the end of
                // the refresh animation remain.
                case 4100:
                    activityRef.get().showToast(activityRef.get().getString(R.string.is_end));
                    activityRef.get().listView.onRefreshComplete();
                    break;

                // Hides the progress bar, then falls through to default, which only breaks.
                case 4130:
                    activityRef.get().progressBar.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.admire_answer_listview);
        // The adapter is built over answerPage.items itself, so the handler's in-place edits
        // appear after notifyDataSetChanged.
        adapter = new AdmireAnswerAdapter(this, answerPage.items);
        listView.setAdapter(adapter);
        loadingLayout = (RelativeLayout) findViewById(R.id.admire_answer_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.admire_answer_progress);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void bindListeners() {
        listView.setOnRefreshListener(this);
    }

    private void loadAnswers() {

        // The load runs through TaskExecutor; its outcome arrives later through onResult with
        // method 8205.
        TaskExecutor.execute(new LoadAdmireTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admire_answer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter's reference to the activity context.
        adapter.release();
    }

    @Override
    public void onResult(int method, TaskHolder holder) {
        switch (method) {
            case 8205:
                if (null == holder || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(4128);
                    return;
                }

                AnswerPage answerPage = JsonParser.parseAnswerPage(holder.name);
                if (answerPage == null) {
                    handler.sendEmptyMessage(4128);
                    return;
                }

                // obtainMessage takes a pooled message already targeted at this handler.
                Message msg = this.handler.obtainMessage();
                msg.obj = answerPage;

                if (1 == page) {
                    msg.what = 4127;
                } else {
                    msg.what = 4126;
                }
                this.handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Back to 1 so the coming result replaces the list rather than being appended.
        page = 1;
        loadAnswers();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Compares the page number from the last received result with totalPages: at 3 of 3 only
        // the end message is posted, at 2 of 3 page goes up by one and another load starts.
        if (answerPage.page >= answerPage.totalPages) {
            handler.sendEmptyMessage(4100);
        } else {
            page++;
            loadAnswers();
        }
    }

    /**
     * Renders answer rows and sends taps on the title, title layout or info to the question detail
     * screen; it reads the activity's items list directly, without a copy.
     */
    private static class AdmireAnswerAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private List<Answer> items;
        private DisplayImageOptions options;

        public AdmireAnswerAdapter(Context context, List<Answer> items) {
            this.context = context;
            this.items = items;

            // Rows show the default avatar while loading, for an empty address and on failure;
            // images are cached in memory and on disk and decoded as RGB_565, which takes two
            // bytes per pixel instead of four for ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        public void release() {
            this.context = null;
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
            // Rows are inflated once and then reused; the holder keeps the child views in the
            // row's tag, and click listeners are attached only when a row is inflated.
            AdmireAnswerViewHolder holder = null;

            if (convertView == null) {
                holder = new AdmireAnswerViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.admire_answer_item,
                        null);

                holder.image = (ImageView) convertView
                        .findViewById(R.id.answer_item_imageview);

                holder.title = (TextView) convertView
                        .findViewById(R.id.answer_item_title_tv);

                holder.info = (TextView) convertView
                        .findViewById(R.id.answer_item_info_tv);

                holder.time = (TextView) convertView
                        .findViewById(R.id.answer_item_time_tv);
                holder.hotImg = (ImageView) convertView.findViewById(R.id.answer_item_hot_img);
                holder.typeImg = (ImageView) convertView.findViewById(R.id.answer_item_type_img);
                holder.picImg = (ImageView) convertView.findViewById(R.id.answer_item_pic_img);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.answer_item_title_layout);
                holder.info.setOnClickListener(this);
                holder.title.setOnClickListener(this);
                holder.titleLayout.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (AdmireAnswerViewHolder) convertView.getTag();
            }

            Answer answer = items.get(position);

            if (answer != null) {
                holder.title.setText(answer.title);
                holder.info.setText(answer.info);
                if (!TextUtils.isEmpty(answer.time)) {
                    holder.time.setText(DateTimeUtils.formatSmartString(this.context,
                            answer.time));
                }

                // Position tags are rewritten on every bind so that a recycled row's clicks
                // resolve to the item it now shows, not the one it was inflated for.
                holder.title.setTag(position);
                holder.info.setTag(position);
                holder.titleLayout.setTag(position);

                // Only isHot equal to 1 shows the badge; any other value hides it, which a
                // recycled row needs.
                if (1 == answer.isHot) {
                    holder.hotImg.setVisibility(View.VISIBLE);
                } else {
                    holder.hotImg.setVisibility(View.GONE);
                }

                // The type icon is picked from three known type strings; equals on the literal
                // means a null type matches none of them.
                if ("yiliao".equals(answer.type)) {
                    holder.typeImg.setBackgroundResource(R.drawable.community_treat);
                } else if ("yanghu".equals(answer.type)) {
                    holder.typeImg.setBackgroundResource(R.drawable.community_cure);
                } else if ("zonghe".equals(answer.type)) {
                    holder.typeImg.setBackgroundResource(R.drawable.community_complex);
                }
                // load avatar
                ImageLoader.getInstance().displayImage("http://api.companion.example/app" +
                        answer.avatar, holder.image,
                        options);

                // With at least one picture, a picture is loaded from the media host using picUrl
                // plus a fixed suffix. Otherwise the pending load is cancelled and the image
                // cleared, so a recycled row does not show the previous item's picture.
                if (answer.picNum >= 1) {
                    holder.picImg.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("http://media.companion.example/" + answer.picUrl + "_0s.jpg", holder.picImg, options);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(holder.picImg);
                    holder.picImg.setImageDrawable(null);
                    holder.picImg.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.answer_item_title_tv:
                case R.id.answer_item_title_layout:
                    int pos = (int) v.getTag();
                    intent.setClass(context, QuestionDetailActivity.class);
                    Answer answer = items.get(pos);
                    if (answer != null) {
                        intent.putExtra("community_id", answer.communityId);
                    }
                    context.startActivity(intent);
                    break;
                case R.id.answer_item_info_tv:
                    int position = (int) v.getTag();
                    intent.setClass(context, QuestionDetailActivity.class);
                    Answer answerInfo = items.get(position);
                    if (answerInfo != null) {
                        intent.putExtra("community_id", answerInfo.communityId);
                        intent.putExtra("answer_id", answerInfo.answerId);
                    }
                    context.startActivity(intent);
                    break;
            }
        }

        /**
         * Child views of one row, kept in the row's tag.
         */
        class AdmireAnswerViewHolder {
            ImageView image;
            TextView title;
            TextView info;
            TextView time;
            ImageView hotImg;
            ImageView typeImg;
            RelativeLayout titleLayout;
            ImageView picImg;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops receiving results while not in the foreground; onResume registers again.
        CommunityApi.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommunityApi.getInstance().addListener(this);

        // Loads only when nothing is shown yet, so coming back to the screen keeps the list and
        // its page position.
        if (answerPage.items.size() == 0) {
            loadAnswers();
        }
    }
}
