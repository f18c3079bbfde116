/*
 * Lists LikesItem entries as user rows, each with a round avatar and a nickname. Rows are reused
 * through a holder kept in the view tag. Avatars load asynchronously through the shared
 * ImageLoader, using one options object built in the constructor.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.model2.LikesItem;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class LikesListAdapter extends BaseAdapter {
    private ArrayList<LikesItem> users;
    private Context context;
    private DisplayImageOptions displayOptions;

    public  static class UserViewHolder {
        public CircleImageView avatar;
        public TextView nick;
    }

    public LikesListAdapter(Context context, ArrayList<LikesItem> users) {
        this.context = context;
        this.users = users;
        // Avatars here are cached neither in memory nor on disk, so each bind fetches the image
        // again. The default avatar covers loading, an empty URI and a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikesItem item = users.get(position);
        UserViewHolder holder;
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.user_nick);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        // avatarPath is appended to a fixed API base address, so it must be a path relative to
        // that base.
        ImageLoader.getInstance().displayImage(
                "http://api.petapp.example/app" + item.avatarPath, holder.avatar,
                displayOptions, null);

        // Every nickname goes through AppUtil.maskPhone, with no exception for the logged-in user
        // as BlogListAdapter makes.
        holder.nick.setText(AppUtil.maskPhone(item.nickname));
        return convertView;
    }
}
