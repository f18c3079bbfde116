/*
 * Feeds a mixed list in which each BlogItem's itemType picks the row layout: 0 gives a user post
 * with avatar, text, pictures or a video cover, and like and comment counters; 1 gives a feedback
 * text row; other values give an activity row. The constructor's mType string sets list-wide
 * rules: "0" shows distance and location, and "2" labels the time as an update time. Clicks on
 * post rows come back to this adapter, which reads the row position from view tags and then either
 * calls the OnBlogItemActionListener with an action code or starts the picture or video screen.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.discovery.ui.OnBlogItemActionListener;
import ideal.pet.discovery.ui.player.VideoPlayerActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.personal.ui.UserLevel;
import ideal.util.Logger;
import ideal.view.CircleImageView;
import ideal.view.CollapsibleTextView;
import ideal.view.IdealGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlogListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions videoOptions;
    private ArrayList<BlogItem> blogs;
    /**
     * Receives like, comment and avatar taps; while it is null those taps are ignored.
     */
    private OnBlogItemActionListener listener;
    /**
     * Maps each position to the view that getView most recently returned for it.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * List mode, compared as text against "0" and "2" in getView. It is distinct from the local
     * type variables there, which hold itemType.
     */
    private String type = "";
    private int itemHeight = 0;
    /**
     * Computed once in the constructor and used as the video cover's height, while the cover's
     * width matches its parent.
     */
    private int imageWidth = 0;

    public BlogListAdapter(Context context, ArrayList<BlogItem> blogs,String mType) {
        this.blogs = blogs;
        this.context = context;
        this.type= mType;

        // Avatars and activity title images share these options, with the default avatar for every
        // placeholder. Both option sets cache in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no)
                .showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Logger.debug("mType===" + type);
        imageWidth = AppUtil.getScreenWidthMinusPadding(this.context);
    }

    /**
     * Opens the full-screen picture viewer at the tapped picture. The grid's flag, set to the row
     * position in getView, names the blog item, and picIndex is the tapped cell. So tapping the
     * third picture of row 5 sends picindex 2 with row 5's picPath and picNum.
     */
    private void openPicDetail(View parent,int picIndex) {
        int flag = ((IdealGridView) parent).getFlag();
        Intent intent=  new Intent(context,PicDetailActivity.class);
        intent.putExtra("picindex",picIndex);
        intent.putExtra("enableDownload",true);
        intent.putExtra("picurl",blogs.get(flag).picPath);
        intent.putExtra("picnum",blogs.get(flag).picNum);
        context.startActivity(intent);
    }

    public void setListener(OnBlogItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views. Only the fields for the inflated layout are filled: the post fields
     * for itemType 0, feedbackText for 1, and the activity fields for other types.
     */
    public static class BlogViewHolder {
        public CircleImageView avatar;
        public ImageView distanceIcon;
        public TextView distanceText;
        public ImageView levelIcon;
        public TextView location;
        public TextView nick;
        public IdealGridView picGrid;
        public CollapsibleTextView content;
        public TextView varieties;
        public TextView likeButton;
        public TextView feedbackText;
        public TextView commentCount;
        public FrameLayout picLayout;
        public ImageView videoCover;
        public TextView time;
        //活动
        public TextView activityTitle;
        public TextView startTime;
        public TextView endTime;
        public TextView timeLeft;
        public ImageView titlePic;
    }

    @Override
    public int getCount() {
        return blogs.size();
    }

    @Override
    public Object getItem(int position) {
        return blogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * itemType values other than 0 and 1 map to -1, which AdapterView treats as
     * ITEM_VIEW_TYPE_IGNORE. Activity rows are therefore never recycled and always reach getView
     * with a null convertView, so they always get their own layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (blogs.get(position).itemType == 0) {
            type = 0;
        } else if (blogs.get(position).itemType == 1) {
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        int type = -1;

        BlogViewHolder holder;
        // Both the layout choice and the binding follow item.itemType. A recycled convertView
        // comes from the same view-type pool, so its holder has the fields that branch needs.
        BlogItem item = blogs.get(position);
        type = item.itemType;
        if (convertView == null) {
            holder = new BlogViewHolder();

            // itemType 1 inflates the feedback layout, any value other than 0 and 1 inflates the
            // activity layout, and 0 inflates the post layout.
            if (type == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.blog_feedback_list_item, null);
                holder.feedbackText = (TextView) view
                        .findViewById(R.id.feedback_tv);
            } else if (type != 0) {
                view = LayoutInflater.from(context).inflate(R.layout.blog_activity_list_item, null);
                holder.activityTitle = (TextView) view.findViewById(R.id.title);
                holder.startTime = (TextView) view.findViewById(R.id.start_time);
                holder.endTime = (TextView) view.findViewById(R.id.end_time);
                holder.likeButton = (TextView) view.findViewById(R.id.praise_num);
                holder.timeLeft = (TextView) view.findViewById(R.id.time_left);
                holder.titlePic = (ImageView) view.findViewById(R.id.title_pic);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.blog_list_item, null);
                holder.avatar = (CircleImageView) view
                        .findViewById(R.id.user_avatar);
                holder.nick = (TextView) view
                        .findViewById(R.id.user_nick);
                holder.distanceIcon = (ImageView) view
                        .findViewById(R.id.user_distance_img);
                holder.distanceText = (TextView) view
                        .findViewById(R.id.user_distance_tv);
                holder.content = (CollapsibleTextView) view
                        .findViewById(R.id.blog_content);
                holder.picGrid = (IdealGridView) view
                        .findViewById(R.id.blog_pic_gv);
                holder.levelIcon = (ImageView) view
                        .findViewById(R.id.user_level_img);
                holder.location = (TextView) view
                        .findViewById(R.id.user_location_text);
                holder.varieties = (TextView) view
                        .findViewById(R.id.txt_pet_varieties);

                holder.picLayout = (FrameLayout) view.findViewById(R.id.pic_layout);
                holder.videoCover = (ImageView) view.findViewById(R.id.pic_iv);
                // This visibility only fits the item that first used the row; the bind step below
                // sets it again for every item.
                if (item.type.equalsIgnoreCase("video")) {
                    holder.picLayout.setVisibility(View.VISIBLE);
                    holder.picGrid.setVisibility(View.GONE);
                } else {
                    holder.picLayout.setVisibility(View.GONE);
                    holder.picGrid.setVisibility(View.VISIBLE);
                }
                holder.likeButton = (TextView) view
                        .findViewById(R.id.like);
                holder.commentCount = (TextView) view
                        .findViewById(R.id.comments_count);
                holder.time = (TextView) view
                        .findViewById(R.id.blog_time);
                // These are default icons to the left of the counters; the like icon is chosen
                // again for each item when it is bound.
                holder.commentCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.comment_48), null, null, null);
                holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.heart_unlike_48), null, null, null);

                //设定监听
                holder.commentCount.setOnClickListener(this);
                holder.likeButton.setOnClickListener(this);
                holder.avatar.setOnClickListener(this);
                // Grid cell taps go to onItemClick, which finds the row through the grid's flag;
                // onClick tells the other views apart by their id.
                holder.picGrid.setOnItemClickListener(this);
                holder.videoCover.setOnClickListener(this);
            }
            view.setBackgroundResource(R.drawable.home_blog_shap);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BlogViewHolder) view.getTag();
        }
        // Position tags are rewritten on every bind because a recycled row may now show a
        // different item; onClick reads them back.
        if (type == 0) {
            holder.commentCount.setTag(position);
            holder.likeButton.setTag(position);
            holder.avatar.setTag(position);
            holder.videoCover.setTag(position);
            holder.picGrid.setTag(position);

            if (item != null) {
                // Avatar paths are relative and are appended to a fixed API base address.
                ImageLoader.getInstance().displayImage(
                        "http://api.petapp.example/app" + item.avatar, holder.avatar,
                        imageOptions, null);
            } else {
                holder.avatar.setImageResource(R.drawable.default_avatar);
            }


            if (type == 0) {

                // Distance and province/city are shown only in list mode "0". City and province
                // are joined with a space, and the location view is hidden when both are empty.
                if (this.type.equalsIgnoreCase(String.valueOf(0))) {
                    holder.distanceIcon.setVisibility(View.VISIBLE);
                    holder.distanceText.setVisibility(View.VISIBLE);
                    holder.distanceText.setText(AppUtil.formatDistance(item.distance));
                    if (TextUtils.isEmpty(item.province)
                            && TextUtils.isEmpty(item.city)) {
                        holder.location.setVisibility(View.GONE);
                    } else {
                        holder.location.setVisibility(View.VISIBLE);
                        holder.location.setText(item.province + " " + item.city);
                    }
                } else {
                    holder.distanceIcon.setVisibility(View.GONE);
                    holder.distanceText.setVisibility(View.GONE);
                }

            }
            // item.level indexes UserLevel.levelIcons directly, so it must lie within that array's
            // bounds.
            holder.levelIcon
                    .setImageResource(UserLevel.levelIcons[item.level]);
            if (!TextUtils.isEmpty(item.petVariety)) {
                holder.varieties.setText(item.petVariety);
                holder.varieties.setVisibility(View.VISIBLE);
            } else {
                holder.varieties.setVisibility(View.GONE);
            }

            // The full nickname is shown only on the logged-in user's own posts. All other names,
            // and every name while logged out, go through AppUtil.maskPhone.
            if (SessionManager.getInstance(this.context).isLoggedIn()) {
                if (item.userId
                        .equalsIgnoreCase(BaseApplication.userId)) {
                    holder.nick.setText(item.nickname);
                } else {
                    holder.nick.setText(AppUtil.maskPhone(item.nickname));
                }
            } else {
                holder.nick.setText(AppUtil.maskPhone(item.nickname));
            }
            holder.content.setDesc(AppUtil.highlightTopic(this.context, item.content));
            holder.likeButton.setText("" + item.likeCount);
            // A likeId of "-1" selects the unliked heart and any other value selects the liked
            // one. The icon is set on every bind, so a recycled row never keeps the previous
            // item's state.
            if (item.likeId.equalsIgnoreCase("-1")) {
                holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(
                        this.context.getResources().getDrawable(
                                R.drawable.heart_unlike_48), null, null, null);
            } else {
                holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(
                        this.context.getResources().getDrawable(
                                R.drawable.heart_like_48), null, null, null);
            }
            holder.commentCount.setText("" + item.commentCount);
            String time = DateTimeUtils.formatElapsedString(this.context, item.time);
            //时间的提示是根据类型不同有所不同
            if (this.type.equals(String.valueOf(2))){
                time = "更新于：" + DateTimeUtils.formatElapsedString(this.context, item.updateTime);
            }
            holder.time.setText(time);
            // The grid's flag carries the row position for openPicDetail, because onItemClick
            // receives only the cell index.
            holder.picGrid.setFlag(position);
            final String picBase = item.picPath;
            final int size = item.picNum;

            //没有文字时，不显示文字布局
            if (TextUtils.isEmpty(item.content)) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
            }

            // Video posts show a single cover frame, picPath plus "_0.jpg", in place of the grid,
            // with imageWidth as its height.
            if (item.type.equalsIgnoreCase("video")) {
                holder.picLayout.setVisibility(View.VISIBLE);
                holder.picGrid.setVisibility(View.GONE);
                holder.videoCover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth));
                ImageLoader.getInstance().displayImage("http://media.petapp.example/" + item.picPath + "_0.jpg",
                        holder.videoCover, videoOptions, null);
            } else {
                holder.picLayout.setVisibility(View.GONE);
                holder.picGrid.setVisibility(View.VISIBLE);

                // The column count follows the picture count. One picture gives one column; 2 or 4
                // give two columns, a 1x2 or 2x2 block; 3, or 5 and up, give three. For example, 5
                // pictures fill one row of three and one of two.
                if (size > 0) {
                    holder.picGrid.setVisibility(View.VISIBLE);
                    if (size == 1) {
                        holder.picGrid.setNumColumns(1);
                    } else if (size == 2 || size == 4) {
                        holder.picGrid.setNumColumns(2);
                    } else {
                        holder.picGrid.setNumColumns(3);
                    }
                    // A new PicturePathAdapter is built on every bind from the base path and the
                    // count, replacing whatever the recycled grid showed.
                    PicturePathAdapter adapter = new PicturePathAdapter(
                            this.context, picBase, size);
                    holder.picGrid.setClickable(false);
                    holder.picGrid.setFocusable(false);
                    holder.picGrid.setAdapter(adapter);
                } else {
                    holder.picGrid.setVisibility(View.GONE);
                }
            }
        } else if (type == 1) {
            holder.feedbackText.setText(item.content);
        } else if (type == 2) {
            // Activity rows reuse BlogItem fields: nickname holds the title, and avatar is used as
            // a full image URL, unlike post rows, which prefix it with the API base.
            holder.activityTitle.setText(item.nickname);
            // the activity period is given as "start~end"
            String time = item.time;
            // item.time must contain "~". With "a~b", the start is the text before the first "~"
            // and the end is everything after it, and each is formatted by
            // DateTimeUtils.formatRelativeString. Without a "~", indexOf returns -1 and
            // substring(0, -1) throws.
            String startTime = time.substring(0, time.indexOf("~"));
            time = DateTimeUtils.formatRelativeString(this.context, startTime);
            String endTime = item.time.substring(item.time.indexOf("~") + 1, item.time.length());
            endTime = DateTimeUtils.formatRelativeString(this.context, endTime);
            holder.startTime.setText(time + " ~ " + endTime);
            holder.likeButton.setText("" + item.likeCount);


            // The raw end text is taken again because endTime now holds the formatted string, and
            // daysFromNow needs the unformatted value.
            endTime = item.time.substring(item.time.indexOf("~") + 1, item.time.length());
            int daysLeft = DateTimeUtils.daysFromNow(endTime);
            // Zero days left shows the activity_over text; any other count, e.g. 3, fills the
            // activity_time_left format string.
            if (daysLeft == 0) {
                holder.timeLeft.setText(R.string.activity_over);
            } else {
                holder.timeLeft.setText(context.getString(R.string.activity_time_left, daysLeft));
            }
            ImageLoader.getInstance().displayImage(
                    item.avatar, holder.titlePic,
                    imageOptions, null);
        }
        // Records the view returned for this position, replacing the entry from any earlier bind.
        viewCache.put(position, view);
        return view;
    }

    /**
     * Maps taps to listener action codes: 1 for the like counter, 2 for the comment counter and 3
     * for the avatar, each sent with the item and the position taken from the view's tag. A tap on
     * the video cover starts VideoPlayerActivity with the item's picPath as the remote path,
     * whether or not a listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.like) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onBlogItemAction(blogs.get(position), position, 1);
            }
        } else if (v.getId() == R.id.comments_count) {
            Logger.debug("comment--onclick");
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onBlogItemAction(blogs.get(position), position, 2);
            }
        } else if (v.getId() == R.id.user_avatar) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onBlogItemAction(blogs.get(position), position, 3);
            }
        } else if (v.getId() == R.id.pic_iv) {
            int position = (Integer) v.getTag();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("remotepath",blogs.get(position).picPath);
            context.startActivity(intent);
        }
    }

    /**
     * Only grid cell taps are handled; postion is the tapped cell's index among the row's
     * pictures, not the list row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        if (parent instanceof IdealGridView) {
            openPicDetail(parent, postion);
        }
    }
}
