/*
 * Binds a list of Record entries to ranking rows. Each row shows an avatar loaded from a server
 * path, a masked nickname, a points or days value and a rank badge. getView reuses recycled rows
 * through a DarenViewHolder stored as the view tag. The display mode chosen at construction
 * decides how the extra value is formatted. The list is held by reference, so a caller that
 * changes it has to call notifyDataSetChanged to refresh the rows.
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
import ideal.pet.model2.Record;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class DarenListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Record> items;
	private DisplayImageOptions displayOptions;
	/**
	 * Holds the four child views of one inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class DarenViewHolder{
		public TextView rankText;
		public CircleImageView avatarView;
		public TextView nickText;
		public TextView pointsText;
	}
	
	/**
	 * Mode 0 formats extra through the rank_days string; any other value shows extra as it is,
	 * including the default 1 that the two-argument constructor leaves in place.
	 */
	private int displayMode = 1;
	public DarenListAdapter(Context c, ArrayList<Record> doctorItems){
		this.context = c;
		this.items = doctorItems;
		// Avatars are cached on disk but not in memory, and the default avatar is shown while
		// loading, for an empty URI and on failure.
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
		        .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public DarenListAdapter(Context c, int mode, ArrayList<Record> doctorItems){
		this.context = c;
		this.items = doctorItems;
		this.displayMode = mode;
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
		        .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		Record record = items.get(position);
		DarenViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new DarenViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.daren_list_item, null);
			viewHolder.rankText = (TextView)convertView.findViewById(R.id.user_ranking);
			viewHolder.avatarView = (CircleImageView)convertView.findViewById(R.id.user_avatar);
			viewHolder.nickText = (TextView)convertView.findViewById(R.id.user_nick);
			viewHolder.pointsText = (TextView)convertView.findViewById(R.id.user_points);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (DarenViewHolder) convertView.getTag();
		}
		// subtitle is appended directly to a fixed server prefix, so it has to hold the rest of
		// the path after that prefix.
		ImageLoader.getInstance().displayImage("http://api.petserver.example/pethouse" + record.subtitle, viewHolder.avatarView,displayOptions);
		// The nickname shown is title passed through AppUtil.maskPhone, not the raw title.
		viewHolder.nickText.setText(AppUtil.maskPhone(record.title));
		if(displayMode == 0){
			viewHolder.pointsText.setText(context.getString(R.string.rank_days, record.extra));
		}else
			viewHolder.pointsText.setText(record.extra);
		// The first three positions show medal drawables with empty text. For example, position 0
		// uses ranking_1, while position 3 falls through to the last branch and shows "4" on
		// ranking_bg.
		if(position == 0){
			viewHolder.rankText.setText("");
			viewHolder.rankText.setBackgroundResource(R.drawable.ranking_1);
		}else if(position == 1){
			viewHolder.rankText.setText("");
			viewHolder.rankText.setBackgroundResource(R.drawable.ranking_2);
			
		}else if(position == 2){
			viewHolder.rankText.setText("");
			viewHolder.rankText.setBackgroundResource(R.drawable.ranking_3);
		}else{
			// The rank shown is position + 1, so rank numbers follow the list's order exactly as
			// given.
			viewHolder.rankText.setText(position + 1 + "");
			viewHolder.rankText.setBackgroundResource(R.drawable.ranking_bg);
			viewHolder.rankText.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

}
