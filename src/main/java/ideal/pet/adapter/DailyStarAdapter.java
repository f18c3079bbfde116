/*
 * Shows a ranked leaderboard of BlogItem entries. Each row gets a rank badge based on its
 * position, plus the user's avatar, the post's cover image, the masked nickname and the like
 * count. Rows 0 to 2 get medal backgrounds with no number and primary colours. Later rows show
 * their 1-based rank on a plain badge with other colours. Recycled rows are rebound through a
 * DailyStarHolder stored in the view tag.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.model2.BlogItem;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class DailyStarAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BlogItem> items;
    private DisplayImageOptions displayOptions;

    public DailyStarAdapter(Context context, ArrayList<BlogItem> items) {
        this.context = context;
        this.items = items;

        // The default avatar is the placeholder for both avatars and covers; images are cached on
        // disk but not in memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // Assumes items is non-null.
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyStarHolder holder;
        BlogItem blogItem = items.get(position);
        // Subviews are looked up only on first inflation; recycled rows take them from the tag.
        if (null == convertView) {
            holder = new DailyStarHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.dailystar_list_item, null);
            holder.rankView = (TextView) convertView.findViewById(R.id.user_ranking);
            holder.blogImage = (ImageView) convertView.findViewById(R.id.user_blog_iv);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.praiseView = (TextView) convertView.findViewById(R.id.user_praisenum);

            convertView.setTag(holder);
        } else {
            holder = (DailyStarHolder) convertView.getTag();
        }


        // Every branch sets the badge, text and all three colours, so a recycled row never keeps
        // another rank's styling. The medal rows clear the text because a recycled row may still
        // carry a number.
        if (position == 0) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.ranking_1);
            holder.rankView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.praiseView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.primary));
        } else if (position == 1) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.ranking_2);
            holder.rankView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.praiseView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.primary));
        } else if (position == 2) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.ranking_3);
            holder.rankView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.praiseView.setTextColor(context.getResources().getColor(R.color.primary));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.primary));
        } else {
            holder.rankView.setBackgroundResource(R.drawable.ranking_bg);
            // Ranks are 1-based, so position 3 shows "4".
            holder.rankView.setText((position + 1) + "");
            holder.rankView.setTextColor(context.getResources().getColor(R.color.white));
            holder.praiseView.setTextColor(context.getResources().getColor(R.color.green_ranking));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + blogItem.avatar, holder.avatar, displayOptions);
        // The cover address is a fixed host prefix, then picPath, then the "_0.jpg" suffix.
        ImageLoader.getInstance().displayImage("http://media.petapp.example/" + blogItem.picPath + "_0.jpg", holder.blogImage, displayOptions);
        holder.nameView.setText(AppUtil.maskPhone(blogItem.nickname));
        // The like count fills the praise_num format string.
        holder.praiseView.setText(context.getString(R.string.praise_num, blogItem.likeCount));

        return convertView;
    }

    /**
     * Caches one row's subviews between binds.
     */
    public class DailyStarHolder {
        public TextView rankView;
        public ImageView blogImage;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView praiseView;
    }
}
