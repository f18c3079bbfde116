/*
 * Shows a blog post with its comments. In mode 1, row 0 is the post header and comment rows
 * follow; in any other mode only comment rows are shown. getView inflates the header once and
 * hands it to bindHeader. bindHeader stores the header's widgets in fields (like count, comment
 * count, hints, spinner, follow button, level icon, likes strip). The public setters and
 * updateBlogStats later write into those same widgets, so they act on a bound header. Taps on the
 * header and on its two grids go through onClick and onItemClick. They either open other screens
 * or call back into the hosting BlogDetailActivity or the optional BlogActionListener.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.discovery.ui.BlogLikesActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.discovery.ui.player.VideoPlayerActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Comment;
import ideal.pet.model2.LikesItem;
import ideal.pet.personal.ui.UserLevel;
import ideal.view.CircleImageView;
import ideal.view.CollapsibleTextView;
import ideal.view.MyGridView;

import java.util.ArrayList;

public class BlogDetailAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Holds Comment objects; getView casts every entry it reads to Comment.
     */
    private ArrayList<Object> items;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions picOptions;
    /**
     * Compared with BaseApplication.userId to hide the follow button, and with each comment's
     * userId to pick how that comment's nickname line is built.
     */
    private String currentUserId;

    /**
     * Only the value 1 adds the header row; every other value shows comments alone and never binds
     * the header, so the header-bound fields stay null.
     */
    private int mode = 0;
    /**
     * Source for the header and for every header click; updateBlogStats swaps in a newer object.
     */
    private BlogItem blog = null;

    /**
     * Cached so the header is inflated and bound only once and then returned for every later
     * request of position 0.
     */
    private View headerView = null;
    /**
     * Shared with LikeGridAdapter and refilled in place by setLikes; onItemClick reads LikesItem
     * entries from it by grid position.
     */
    private ArrayList<Object> likes = new ArrayList<Object>();
    private LikeGridAdapter likesAdapter = null;
    private LinearLayout likesLayout = null;
    private TextView hintsView = null;
    private ProgressBar loadingView = null;
    private TextView commentsCountView = null;
    private Button concernButton = null;
    private ImageView levelView = null;
    private TextView likeView = null;

    private BlogActionListener actionListener;
    /**
     * Read only inside bindHeader, so it must be set before row 0 is first rendered to take
     * effect.
     */
    private boolean avatarClickable = false;
    /**
     * Video cover height, fixed in the constructor as the screen width minus padding.
     */
    private int picHeight = 0;
    /**
     * Last value given to setConcerned, handed back to the listener when the follow button is
     * tapped.
     */
    private boolean concerned;

    public BlogDetailAdapter(Context context, ArrayList<Object> items, DisplayImageOptions avatarOptions,
                             String currentUserId, BlogItem blog, int mode) {
        this.context = context;
        this.items = items;
        this.avatarOptions = avatarOptions;

        // One shared placeholder covers loading, empty URI and failure; RGB_565 stores two bytes
        // per pixel instead of four.
        picOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no)
                .showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.currentUserId = currentUserId;
        this.mode = mode;
        this.blog = blog;
        this.picHeight = AppUtil.getScreenWidthMinusPadding(this.context);
    }

    /**
     * Colours the first occurrence of the two-character reply marker black. For "A回复B" the span
     * covers indexes 1 to 3.
     */
    private SpannableString highlightReply(String text) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.BLACK), text.indexOf("回复"), text.indexOf("回复") + 2,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Does nothing when blog is null, which leaves the header widgets unset and the field-based
     * setters without targets.
     */
    private void bindHeader(BlogItem blog, View headerView) {
        if (blog != null) {
            MyGridView gridView = (MyGridView) headerView.findViewById(R.id.blog_pic_gv);
            CircleImageView avatar = (CircleImageView) headerView.findViewById(R.id.user_avatar);
            if (avatarClickable) {
                avatar.setOnClickListener(this);
            }
            TextView petView = (TextView) headerView.findViewById(R.id.txt_pet_varieties);
            TextView nickView = (TextView) headerView.findViewById(R.id.user_nick);
            levelView = (ImageView) headerView.findViewById(R.id.user_level_img);

            concernButton = (Button) headerView.findViewById(R.id.user_concern);
            concernButton.setOnClickListener(this);

            // Hides the follow button when currentUserId equals the signed-in user's id.
            if (currentUserId.equalsIgnoreCase(BaseApplication.userId)) {
                concernButton.setVisibility(View.GONE);
            }

            CollapsibleTextView descView = (CollapsibleTextView) headerView.findViewById(R.id.blog_content);
            descView.setSeclected(true);
            TextView timeView = (TextView) headerView.findViewById(R.id.blog_time);
            loadingView = (ProgressBar) headerView.findViewById(R.id.comment_loading);
            commentsCountView = (TextView) headerView.findViewById(R.id.comments_count);
            likeView = (TextView) headerView.findViewById(R.id.like);
            commentsCountView.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.comment_48), null, null, null);
            likeView.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.heart_unlike_48), null, null, null);
            commentsCountView.setOnClickListener(this);
            likeView.setOnClickListener(this);
            hintsView = (TextView) headerView.findViewById(R.id.hints_tv);
            hintsView.setOnClickListener(this);
            // Starts non-clickable; only the failure branch of setHintsState makes it clickable.
            hintsView.setClickable(false);

            FrameLayout picLayout = (FrameLayout) headerView.findViewById(R.id.pic_layout);
            ImageView picIv = (ImageView) headerView.findViewById(R.id.pic_iv);


            // Video posts show the single cover frame; all other types show the picture grid.
            if (blog.type.equalsIgnoreCase("video")) {
                picLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                picLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            likesLayout = (LinearLayout) headerView.findViewById(R.id.likes_layout);
            likesLayout.setOnClickListener(this);
            GridView likesGrid = (GridView) headerView.findViewById(R.id.likes_grid);
            // The likes strip starts visible only for a positive like count; setLikes can change
            // this later.
            if (blog.likeCount > 0) {
                likesLayout.setVisibility(View.VISIBLE);
            } else {
                likesLayout.setVisibility(View.GONE);
            }

            gridView.setAdapter(new PicturePathAdapter(context, blog.picPath, blog.picNum));
            // Wraps the shared likes list, so later refills through setLikes show up with just
            // notifyDataSetChanged.
            likesAdapter = new LikeGridAdapter(context, likes, avatarOptions);
            likesGrid.setAdapter(likesAdapter);

            picIv.setOnClickListener(this);
            gridView.setOnItemClickListener(this);
            likesGrid.setOnItemClickListener(this);

            // Column rule: 1 picture gives one column, 2 or 4 give two (a 1x2 or 2x2 block), any
            // other count gives three, for example 5 pictures give rows of 3 and 2.
            if (blog.type.equalsIgnoreCase("video")) {
                picLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, picHeight);
                picIv.setLayoutParams(params);

                // The cover image address is a fixed host prefix, then picPath, then the "_0.jpg"
                // suffix.
                String url = "http://media.petapp.example/" + blog.picPath + "_0.jpg";
                ImageLoader.getInstance().displayImage(url, picIv, picOptions, null);
            } else {
                picLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                if (blog.picNum > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    if (blog.picNum == 1) {
                        gridView.setNumColumns(1);
                    } else {
                        if (blog.picNum == 2 || blog.picNum == 4) {
                            gridView.setNumColumns(2);
                        } else {
                            gridView.setNumColumns(3);
                        }
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                }
            }

            // Runs after the type branch, so for every post type the grid is visible exactly when
            // picNum is positive.
            if (blog.picNum > 0) {
                gridView.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.GONE);
            }
            if (blog.picNum > 0) {
                gridView.setVisibility(View.VISIBLE);
                if (blog.picNum == 1) {
                    gridView.setNumColumns(1);
                } else {
                    if (blog.picNum == 2 || blog.picNum == 4) {
                        gridView.setNumColumns(2);
                    } else {
                        gridView.setNumColumns(3);
                    }
                }
            }


            if (!TextUtils.isEmpty(blog.petVariety)) {
                petView.setText(blog.petVariety);
                petView.setVisibility(View.VISIBLE);
            } else {
                petView.setVisibility(View.GONE);
            }
            // The nickname is shown unchanged only on the signed-in user's own post; other posts
            // pass it through AppUtil.maskPhone.
            if (blog.userId.equalsIgnoreCase(BaseApplication.userId)) {
                nickView.setText(blog.nickname);
            } else {
                nickView.setText(AppUtil.maskPhone(blog.nickname));
            }
            // The level is used directly as an index into UserLevel.levelIcons.
            levelView.setImageResource(UserLevel.levelIcons[blog.level]);
            ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + blog.avatar, avatar, avatarOptions);
            descView.setDesc(AppUtil.highlightTopic(context.getApplicationContext(), blog.content));
            timeView.setText(DateTimeUtils.formatDate(context, DateTimeUtils.parseToMillis(blog.time)));
            if (TextUtils.isEmpty(blog.content)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
            }
            // Concatenating with "" turns the count into text; setText(int) would treat the number
            // as a resource id.
            likeView.setText("" + blog.likeCount);
            // A likeId of "-1" selects the unliked heart; any other value selects the liked one.
            if (blog.likeId.equalsIgnoreCase("-1")) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(R.drawable.heart_unlike_48), null, null, null);
            } else {
                likeView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(R.drawable.heart_like_48), null, null, null);
            }
            commentsCountView.setText("" + blog.commentCount);
        }
    }

    /**
     * Passes the tapped index together with the whole picPath and picNum, so the detail screen can
     * page through all pictures; does nothing when blog is null.
     */
    private void openPicDetail(int picIndex) {
        if (blog != null) {
            Intent intent = new Intent(context, PicDetailActivity.class);
            intent.putExtra("picindex", picIndex);
            intent.putExtra("enableDownload", true);
            intent.putExtra("picurl", blog.picPath);
            intent.putExtra("picnum", blog.picNum);
            context.startActivity(intent);
        }
    }

    /**
     * levelView is assigned only in bindHeader.
     */
    public void setLevelIcon(int level) {
        levelView.setImageResource(UserLevel.levelIcons[level]);
    }

    /**
     * Type 1 shows the non-clickable empty-comments text; any other type shows the underlined
     * failure text, which is clickable, and onClick turns that tap into reloadComments. visible
     * takes a View visibility constant.
     */
    public void setHintsState(int type, int visible) {
        hintsView.setVisibility(visible);
        if (type == 1) {
            hintsView.setText(context.getText(R.string.comment_empty));
            hintsView.setClickable(false);
        } else {
            hintsView.setText(context.getText(R.string.get_info_fail));
            hintsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            hintsView.setClickable(true);
        }
    }

    /**
     * 更新评论数（type 为 1）或点赞数
     */
    public void updateBlogStats(int type, BlogItem blog) {
        // A null argument is ignored; otherwise the stored blog is replaced, so later clicks use
        // the new object.
        if (blog != null) {
            this.blog = blog;
            if (type == 1) {
                commentsCountView.setText("" + this.blog.commentCount);
            } else {
                if (this.blog.likeId.equalsIgnoreCase("-1")) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.heart_unlike_48), null, null, null);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.heart_like_48), null, null, null);
                }
                likeView.setText("" + this.blog.likeCount);
            }
        }
    }

    public void setActionListener(BlogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Copies into the existing list instead of replacing the reference, because LikeGridAdapter
     * keeps that list. An empty argument only hides the strip and leaves the old entries in place.
     */
    public void setLikes(ArrayList<Object> likes) {
        if (likes.size() > 0) {
            likesLayout.setVisibility(View.VISIBLE);
            this.likes.clear();
            this.likes.addAll(likes);
            if (likesAdapter != null) {
                likesAdapter.notifyDataSetChanged();
            }
        } else {
            likesLayout.setVisibility(View.GONE);
        }
    }

    public void setAvatarClickable(boolean clickable) {
        this.avatarClickable = clickable;
    }

    /**
     * Does nothing until the header has been bound.
     */
    public void setLoadingVisibility(int visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible);
        }
    }

    /**
     * The followed state disables the button, so no further follow tap comes from it until
     * setConcerned(false) is called.
     */
    public void setConcerned(boolean concerned) {
        this.concerned = concerned;
        if (concerned) {
            concernButton.setText(R.string.had_concern);
            concernButton.setEnabled(false);
            concernButton.setBackgroundResource(R.drawable.btn_pressed);
        } else {
            concernButton.setText(R.string.user_concern);
            concernButton.setEnabled(true);
            concernButton.setBackgroundResource(R.drawable.btn_selector);
        }
    }

    @Override
    public int getCount() {
        // Mode 1 adds one row for the header, so 5 comments give 6 rows; a null list gives 0.
        return (items == null) ? 0 : ((mode == 1) ? (items.size() + 1) : items.size());
    }

    @Override
    public Object getItem(int location) {
        // In mode 1, position 0 is the blog and later positions shift down by one, so position 3
        // returns comment index 2.
        return (mode == 1) ? ((location == 0) ? blog : items.get(location - 1)) : items.get(location);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        Comment comment;
        // in mode 1 the first row is the blog header, comments follow
        if (mode == 1) {
            // The header is returned as-is, whatever convertView was offered.
            if (position == 0) {
                if (headerView == null) {
                    headerView = LayoutInflater.from(context).inflate(R.layout.header_blog_detail, null);
                    bindHeader(blog, headerView);
                }
                convertView = headerView;
                return convertView;
            } else {
                comment = (Comment) items.get(position - 1);
            }
        } else {
            comment = (Comment) items.get(position);
        }
        // A recycled view that is not a RelativeLayout is never reused as a comment row; a fresh
        // comment_item is inflated instead.
        if (convertView != null && convertView instanceof RelativeLayout) {
            holder = (CommentHolder) convertView.getTag();
        } else {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.user_nick);
            holder.content = (TextView) convertView.findViewById(R.id.moments_content);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            convertView.setTag(holder);
        }
        ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + comment.avatar, holder.avatar, avatarOptions);
        // Only a non-reply comment by currentUserId shows the bare masked nickname. Every other
        // comment shows "nick回复replyNick" with the marker coloured, for example "A回复B".
        if (comment.userId.equalsIgnoreCase(currentUserId)) {
            if (comment.isReply == 0) {
                holder.nick.setText(AppUtil.maskPhone(comment.nickname));
            } else {
                holder.nick.setText(highlightReply(
                        AppUtil.maskPhone(comment.nickname) + "回复" + AppUtil.maskPhone(comment.replyNickname)));
            }
        } else {
            holder.nick.setText(highlightReply(AppUtil.maskPhone(comment.nickname) + "回复" + AppUtil.maskPhone(comment.replyNickname)));
        }
        // Comment text goes through AppUtil.replaceWhitespace before display.
        holder.content.setText(AppUtil.replaceWhitespace(comment.content));
        holder.time.setText(DateTimeUtils.formatDate(context, DateTimeUtils.parseToMillis(comment.time)));
        return convertView;
    }

    /**
     * Kept in the row's tag so that recycled rows skip the findViewById lookups.
     */
    public static class CommentHolder {
        public CircleImageView avatar;
        public TextView nick;
        public TextView content;
        public TextView time;
    }

    /**
     * The only callback; it receives the follow state stored by setConcerned.
     */
    public interface BlogActionListener {
        public void onConcernClick(boolean concerned);
    }

    @Override
    public void onClick(View v) {
        // The comments_count, like and hints_tv cases cast context to BlogDetailActivity, so the
        // adapter must be hosted by that activity for those taps.
        switch (v.getId()) {
            case R.id.user_avatar:
                Intent intent = new Intent(context.getApplicationContext(), BlogPersonalActivity.class);
                intent.putExtra("blog_item", blog);
                // The type is sent as the string "3", matching the likes-grid path in onItemClick.
                intent.putExtra("type", String.valueOf(3));
                context.startActivity(intent);
                break;
            case R.id.user_concern:
                if (actionListener != null) {
                    actionListener.onConcernClick(concerned);
                }
                break;
            case R.id.comments_count:
                ((BlogDetailActivity) context).onCommentClick();
                break;
            case R.id.like:
                ((BlogDetailActivity) context).onLikeClick();
                break;
            case R.id.likes_layout:
                context.startActivity(new Intent(context.getApplicationContext(), BlogLikesActivity.class)
                        .putExtra("blogid", blog.blogId));
                break;
            case R.id.hints_tv:
                // Hides the failure text before asking the activity to reload, so a second tap
                // cannot come from it while loading.
                if (context != null) {
                    ((TextView) v).setVisibility(View.GONE);
                    ((BlogDetailActivity) context).reloadComments();
                }
                break;
            case R.id.pic_iv:
                // The video is identified by the same picPath that names its cover.
                context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("remotepath", blog.picPath));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener and are told apart by the parent's id. The picture grid's
        // position is the picture index, while the likes grid builds a minimal BlogItem (userId,
        // nickname, avatar) so the profile screen opens the same way as from the header avatar.
        switch (parent.getId()) {
            case R.id.blog_pic_gv:
                openPicDetail(position);
                break;
            case R.id.likes_grid:
                LikesItem item = (LikesItem) likes.get(position);
                BlogItem blog = new BlogItem();
                blog.userId = item.userId;
                blog.nickname = item.nickname;
                blog.avatar = item.avatarPath;
                Intent intent = new Intent(context, BlogPersonalActivity.class);
                intent.putExtra("blog_item", blog);
                intent.putExtra("type", String.valueOf(3));
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
