/*
 * Shows up to five liker avatars in a grid, taken from a list of Objects that getView casts to
 * LikesItem. The display options come from the caller, and each avatar path is appended to a fixed
 * server prefix. Rows reuse a LikeViewHolder stored as the view tag.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.R;
import ideal.pet.model2.LikesItem;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class LikeGridAdapter extends BaseAdapter {
	public static class LikeViewHolder{
		public CircleImageView avatarView;
	}
	private Context context;
	private ArrayList<Object> items;
	private DisplayImageOptions displayOptions;

	public LikeGridAdapter(Context c, ArrayList<Object> likeItems, DisplayImageOptions options){
		this.context = c;
		this.items = likeItems;
		this.displayOptions = options;

	}
	
	@Override
	public int getCount() {
		// The count is capped at five: 3 items give 3, 8 items give 5, and a null list gives 0. As
		// a result, getView is never asked for a position past the cap.
		int count = items == null ? 0 :(items.size() <= 5 ? items.size():5);
		return count;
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
		LikeViewHolder viewHolder;
		// Every element has to be a LikesItem, or this cast throws a ClassCastException.
		LikesItem likesItem = (LikesItem) items.get(position);
		if(convertView == null){
			viewHolder = new LikeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.like_grid_item, null);
			viewHolder.avatarView = (CircleImageView)convertView.findViewById(R.id.user_avatar);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (LikeViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://api.petserver.example/pethouse" + likesItem.avatarPath, viewHolder.avatarView,displayOptions,null);
		return convertView;
	}

}
