/*
 * List adapter that shows community questions as rows with title, author, time, view count, flag
 * icons, a type label and an avatar loaded by ImageLoader. Views are recycled through a ViewHolder
 * kept in the row's tag, and the row layout carries its position as a tag so the click handlers
 * can find the item. Taps are forwarded to the listener given at construction. A long press opens
 * the delete confirmation of the shared CommentDialog, but only on the current user's own
 * questions. The activity and listener are held weakly, so both must stay alive while rows are
 * shown or clicked.
 */
package ideal.pet.community.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.model.QuestionInfo;
import ideal.pet.community.ui.SearchActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommunityResultAdapter extends BaseAdapter implements OnClickListener,
        OnLongClickListener {
    /**
     * Created once per adapter with the activity and exposed through getCommentDialog, so the
     * owner can reach the dialog that long presses open.
     */
    private CommentDialog commentDialog;
    /**
     * Weak, so the adapter does not keep the activity alive; getView calls get() directly, so rows
     * can only be built while the activity exists.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's list is used as given, not copied; changes to it show after
     * notifyDataSetChanged.
     */
    private List<QuestionInfo> items;
    /**
     * Shared by all rows: the default avatar stands in while loading, for an empty URI and on
     * failure. Images are cached in memory and on disk and decoded as RGB_565, which uses two
     * bytes per pixel.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Receives row taps and is also passed to the delete confirmation; held weakly, so the caller
     * must keep its own reference.
     */
    private WeakReference<OnClickListener> listenerRef;

    public CommunityResultAdapter(Activity activity, List<QuestionInfo> items, OnClickListener listener) {
        super();
        activityRef = new WeakReference<Activity>(activity);
        this.items = items;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.listenerRef = new WeakReference<OnClickListener>(listener);
        commentDialog = new CommentDialog(activity);
    }

    public CommentDialog getCommentDialog() {
        return commentDialog;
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.community_ask_item, null);
            holder.wholeLayout = (LinearLayout) convertView.findViewById(R.id.ask_item_whole_layout);
            holder.topTitle = (TextView) convertView.findViewById(R.id.ask_item_top_title_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.ask_item_name_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.ask_item_time_tv);
            holder.peopleNumText = (TextView) convertView.findViewById(R.id.ask_item_people_num_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.ask_item_img);
            holder.hotImage = (ImageView) convertView.findViewById(R.id.ask_item_hot_img);
            holder.bestImage = (ImageView) convertView.findViewById(R.id.ask_item_best_img);
            holder.topImage = (ImageView) convertView.findViewById(R.id.ask_item_top_img);
            holder.typeText = (TextView) convertView.findViewById(R.id.ask_item_type_tv);
            // The adapter listens on the row layout, not on convertView, so events arrive with
            // that layout's id and position tag.
            holder.wholeLayout.setOnLongClickListener(this);
            holder.wholeLayout.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves a recycled row showing the previous item's content, though its
        // position tag is still updated below.
        QuestionInfo question = items.get(position);
        if (null != question) {
            // Only search results highlight the keyword, and only its first match is coloured. For
            // the title "cat food" and the keyword "food", indexOf gives 4 and the span covers 4
            // to 8.
            if (activityRef.get() instanceof SearchActivity) {
                String keyWord = ((SearchActivity) activityRef.get()).getKeyword();
                int startIndex = question.title.indexOf(keyWord);
                if (-1 != startIndex) {
                    SpannableStringBuilder style = new SpannableStringBuilder(question.title);
                    int endIndex = startIndex + keyWord.length();
                    style.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.primary)), 
                            startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.topTitle.setText(style);
                } else {
                    holder.topTitle.setText(question.title); 
                }
            } else {
                holder.topTitle.setText(question.title); 
            }
            
            holder.nameText.setText(question.name);
            holder.timeText.setText(DateTimeUtils.formatSmartString(activityRef.get(), question.time));
            // Flags count as on only when equal to 1; any other value, including the default 0,
            // hides the icon. Both branches set visibility because rows are recycled.
            if (1 == question.best) {
                holder.bestImage.setVisibility(View.VISIBLE);
            } else {
                holder.bestImage.setVisibility(View.GONE);
            }

            if (1 == question.hot) {
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }

            //显示问题类型
            if ("yiliao".equals(question.type)) {
                // Each branch sizes the icon to its minimum size, because setCompoundDrawables
                // draws with the drawable's bounds. A type matching none of the three strings sets
                // nothing, so a recycled row keeps the previous type label.
                Drawable drawable = activityRef.get().getResources().getDrawable(R.drawable.community_type_treat);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.typeText.setCompoundDrawables(drawable, null, null, null);
                holder.typeText.setText(activityRef.get().getString(R.string.treat));
            } else if ("yanghu".equals(question.type)) {
                Drawable drawable = activityRef.get().getResources().getDrawable(R.drawable.community_type_cure);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.typeText.setCompoundDrawables(drawable, null, null, null);
                holder.typeText.setText(activityRef.get().getString(R.string.community_page_cure));
            } else if ("zonghe".equals(question.type)) {
                Drawable drawable = activityRef.get().getResources().getDrawable(R.drawable.community_type_complex);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.typeText.setCompoundDrawables(drawable, null, null, null);
                holder.typeText.setText(activityRef.get().getString(R.string.community_page_complex));
            }

            if (1 == question.top) {
                holder.topImage.setVisibility(View.VISIBLE);
            } else {
                holder.topImage.setVisibility(View.GONE);
            }

            // Counts above 9999 are capped, so 12345 shows as "9999+", while 9999 itself shows in
            // full.
            if (question.viewNum <= 9999) {
                holder.peopleNumText.setText(question.viewNum + "");
            } else {
                holder.peopleNumText.setText("9999+");
            }
            // The small-avatar path is appended to a fixed server base address.
            ImageLoader.getInstance().displayImage("http://api.example/server" + question.avatarSmall, holder.image, displayOptions);
        }

        // Set on every bind so a recycled row's tag always matches its current position;
        // onLongClick reads it back.
        holder.wholeLayout.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the row layout id is forwarded; the listener receives the row view, whose tag holds
        // the position.
        switch (v.getId()) {
        case R.id.ask_item_whole_layout:
            listenerRef.get().onClick(v);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // getView sets this tag to an Integer position, and the unboxing cast relies on that.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
        case R.id.ask_item_whole_layout:
            // Deletion is offered only when a user id is set and equals the question's owner;
            // TextUtils.isEmpty rules out both null and empty ids before equals runs.
            if (!TextUtils.isEmpty(BaseApplication.userId) && BaseApplication.userId.equals(items.get(position).userId)) {
                commentDialog.showDeleteConfirmWithIntTag(null, listenerRef.get(), position);
            }
            break;
        default:
            break;
        }
        // Returning true consumes every long press, even when no dialog opens, so it is never also
        // handled as a click.
        return true;
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row.
     */
    private class ViewHolder {
        LinearLayout wholeLayout;
        TextView topTitle;
        TextView nameText;
        TextView timeText;
        TextView peopleNumText;
        ImageView image;
        // 最热
        ImageView hotImage;
        // 最佳
        ImageView bestImage;
        // 置顶
        ImageView topImage;
        // 类型
        TextView typeText;
    }
}
