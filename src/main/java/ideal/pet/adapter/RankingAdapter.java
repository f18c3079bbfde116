/*
 * Binds a list of PointsItem users to ranking rows, each showing a rank number, a circular avatar,
 * a masked nickname and a formatted points string. Avatars load through the ImageLoader singleton
 * from a relative path appended to the API base. Rank numbers come from the row position plus
 * four, so row 0 is labelled 4. A holder kept as the row's tag caches the view lookups for
 * recycled rows.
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
import ideal.pet.model2.PointsItem;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
	/**
	 * Held by reference, so list changes appear after notifyDataSetChanged.
	 */
	private ArrayList<PointsItem> users;
	private Context context;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	public static class RankHolder {
		public CircleImageView avatar;
		public TextView nickText;
		public TextView rankText;
		public TextView pointsText;
	}

	public RankingAdapter(Context context, ArrayList<PointsItem> users) {
		this.context = context;
		this.users = users;
		// The default avatar shows while loading, for an empty URI and on failure; images are
		// cached on disk only.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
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
		PointsItem user = users.get(position);
		RankHolder holder = null;
		if (convertView == null) {
			holder = new RankHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.points_list_item, null);
			holder.rankText = (TextView) convertView.findViewById(R.id.user_ranking);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			holder.nickText = (TextView) convertView.findViewById(R.id.user_nick);
			holder.pointsText = (TextView) convertView.findViewById(R.id.user_points);
			convertView.setTag(holder);
		} else
			holder = (RankHolder) convertView.getTag();

		// Position 0 is labelled "4" and position 1 "5", each rank following row order.
		holder.rankText.setText("" + (position + 4));
		// The user's avatar value is a path appended directly to the API base.
		ImageLoader.getInstance().displayImage("http://api.example/app" + user.avatar, holder.avatar, options);
		// The nickname passes through AppUtil.maskPhone before display.
		holder.nickText.setText(AppUtil.maskPhone(user.nickname));
		// The points value is the format argument of the pet_paypoints string resource.
		holder.pointsText.setText(context.getString(R.string.pet_paypoints, user.points));
		return convertView;
	}
}
