/*
 * Binds a list of ActivityItem objects to rows of the activitys_list_item layout. Each row shows
 * the item title, the browse count in the praise view and a title picture loaded asynchronously
 * through the shared ImageLoader singleton. The default activity background is shown while the
 * picture loads, when its URI is empty and when loading fails. A holder stored as the row's tag
 * caches the child views, so recycled rows skip the findViewById lookups. The overlay cover
 * appears only for items with status 0, and only when the adapter was built with the "activity"
 * type.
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
import ideal.pet.api.DateTimeUtils;
import ideal.pet.model2.ActivityItem;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to the list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ActivityItem> items;
	private Context context;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Compared case-insensitively with "activity" in getView; the constructor replaces this
	 * default with its type argument.
	 */
	private String category = "activity"; 

	public static class ActivityHolder {
		public ImageView titlePic;
		public ImageView overCover;
		public TextView title;
		public TextView praiseNum;
		public TextView timeLeft;
	}

	public ActivityListAdapter(Context context, ArrayList<ActivityItem> items, String type) {
		this.items = items;
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_activity_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.bg_activity_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.bg_activity_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
		
		this.category = type;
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
		ActivityItem item = this.items.get(position);
		ActivityHolder holder = null;
		if (convertView == null) {
			holder = new ActivityHolder();
			// Rows are inflated without a parent, so attributes on the layout root that need a
			// parent are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.activitys_list_item, null);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
			holder.timeLeft = (TextView) convertView.findViewById(R.id.time_left);
			holder.titlePic = (ImageView) convertView.findViewById(R.id.title_pic);
			holder.overCover = (ImageView) convertView.findViewById(R.id.title_over_cover);
			
			// Both images get a height of five twelfths of the screen width, set once per inflated
			// row; a 1080-pixel screen gives 1080*5/12 = 450 pixels.
			holder.titlePic.getLayoutParams().height = AppUtil.getScreenWidth(context)*5/12;
			holder.overCover.getLayoutParams().height = AppUtil.getScreenWidth(context)*5/12;
			convertView.setTag(holder);
		} else
			holder = (ActivityHolder) convertView.getTag();

		holder.title.setText(item.title);
		//1.日期显示格式
		String startTimeStr = DateTimeUtils.formatRelativeString(context, item.startTime);
		String endTimeStr = DateTimeUtils.formatRelativeString(context, item.endTime);
		//2.点赞数
		holder.praiseNum.setText(""+item.browseCount);
		//3.活动剩余天数
		int days = DateTimeUtils.daysFromNow(item.endTime);
		
		// Every bind sets the cover's visibility both ways, so a recycled row never keeps the
		// cover of the item it showed before.
		if(item.status == 0 && this.category.equalsIgnoreCase("activity")) 
		{
			holder.overCover.setVisibility(View.VISIBLE);
		}
		else {
			holder.overCover.setVisibility(View.GONE);
		}
		// Memory caching is on and disk caching off under these options, so an evicted picture is
		// fetched again from its URL.
		ImageLoader.getInstance().displayImage(item.titlePic, holder.titlePic, options, null);

		return convertView;
	}
}
