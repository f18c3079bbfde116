/*
 * Binds a list of UserInfo objects to rows of the user_list_item layout, each showing a circular
 * avatar and a masked text line. The avatar URL is the value of getWebsite appended to the API
 * base, loaded through the ImageLoader singleton. The text is getAddress2 passed through
 * AppUtil.maskPhone. A holder kept as the row's tag caches the two view lookups for recycled rows.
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
import ideal.pet.model2.UserInfo;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so list changes appear after notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> users;
	private Context context;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	public static class UserHolder {
		public CircleImageView avatar;
		public TextView nickText;
	}

	public UserListAdapter(Context context, ArrayList<UserInfo> users) {
		this.context = context;
		this.users = users;
		// The default avatar shows while loading, for an empty URI and on failure; memory caching
		// is off.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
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
		UserInfo user = users.get(position);
		UserHolder holder = null;
		if (convertView == null) {
			holder = new UserHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			holder.nickText = (TextView) convertView.findViewById(R.id.user_nick);
			convertView.setTag(holder);
		} else
			holder = (UserHolder) convertView.getTag();

		// Relies on getWebsite returning a path that can be appended directly to the API base.
		ImageLoader.getInstance().displayImage("http://api.example/app" + user.getWebsite(), holder.avatar, options, null);
		// The text shown is getAddress2 passed through AppUtil.maskPhone.
		holder.nickText.setText(AppUtil.maskPhone(user.getAddress2()));
		return convertView;
	}
}
