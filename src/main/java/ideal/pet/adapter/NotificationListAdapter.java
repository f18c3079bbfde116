/*
 * Binds PetDetail notifications to rows showing the sender's avatar, a masked name, the time and a
 * tip line chosen by getRank(). Each row also shows a preview of the owner post: either a
 * thumbnail of its first picture or its text. Row views are recycled through
 * NotificationViewHolder.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.model2.PetDetail;
import ideal.view.CircleImageView;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
	private List<PetDetail> items;
	private Context context;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions avatarOptions;
	
	public NotificationListAdapter(Context context, List<PetDetail> items) {
		this.context = context;
		this.items = items;
		// The two option sets differ only in their placeholder: a default image for post
		// thumbnails and a default avatar for senders.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image)
						.showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
						.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int arg0, View arg1, ViewGroup arg2) {
		PetDetail item = items.get(arg0);
		NotificationViewHolder holder = null;
		if (arg1 == null) {
			holder = new NotificationViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.noti_blog_list_item, null);
			holder.nickText = (TextView) arg1.findViewById(R.id.user_nick);
			holder.tipText = (TextView) arg1.findViewById(R.id.noti_blog_from_tip);
			holder.avatar = (CircleImageView) arg1.findViewById(R.id.user_avatar);
			holder.timeText = (TextView) arg1.findViewById(R.id.noti_time);
			holder.firstImage = (ImageView) arg1.findViewById(R.id.noti_blog_first_img);
			holder.firstText = (TextView) arg1.findViewById(R.id.noti_blog_first_tv);
			holder.picLayout = (FrameLayout) arg1.findViewById(R.id.pic_layout);
			arg1.setTag(holder);
		} else {
			holder = (NotificationViewHolder) arg1.getTag();
		}
		// The type match ignores case, so both "video" and "VIDEO" show picLayout.
		if(item.getOwner().type.equalsIgnoreCase("video")){
			holder.picLayout.setVisibility(View.VISIBLE);
		}else{
			holder.picLayout.setVisibility(View.GONE);
		}
		// A post with pictures shows its first thumbnail and hides the text. For example, picPath
		// "a/b" loads "/a/b_0s.jpg" under the media base. A post with no pictures shows its
		// content text instead.
		if (item.getOwner().picNum > 0) {
			holder.firstImage.setVisibility(View.VISIBLE);
			String imagePath = "/" + item.getOwner().picPath + "_0s.jpg";
			String thumbUrl = "http://media.sample.example" + imagePath;
			ImageLoader.getInstance().displayImage(thumbUrl, holder.firstImage, imageOptions, null);
			holder.firstText.setVisibility(View.GONE);
		} else {
			holder.firstText.setVisibility(View.VISIBLE);
			holder.firstImage.setVisibility(View.GONE);
			holder.firstText.setText(item.getOwner().content);
		}
		String avatarUrl = "http://api.sample.example/app" + item.getSize();
		ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, avatarOptions, null);
		holder.nickText.setText(AppUtil.maskPhone(item.getColor()));
		// getStatus() is parsed to milliseconds before DateTimeUtils formats it for display.
		holder.timeText.setText(DateTimeUtils.formatDate(context, DateTimeUtils.parseToMillis(item.getStatus())));
		// Ranks 1 and 2 append getNotes() to the tip, and rank 3 shows the like text. Rank 4 shows
		// the follow text and also hides the post text. Any other rank leaves tipText as it is.
		if (item.getRank() == 1) {
			holder.tipText.setText(context.getString(R.string.blog_new_comment_noti) + item.getNotes());
		} else if (item.getRank() == 2) {
			holder.tipText.setText(context.getString(R.string.blog_new_comment_to_comment_noti) + item.getNotes());
		} else if (item.getRank() == 3) {
			holder.tipText.setText(context.getString(R.string.blog_new_like));
		} else if (item.getRank() == 4) {
			holder.tipText.setText(context.getString(R.string.user_follow));
			holder.firstText.setVisibility(View.GONE);
		}
		return arg1;
	}
	
	public static class NotificationViewHolder {
		public CircleImageView avatar;
		public TextView nickText;
		public TextView tipText;
		public TextView timeText;
		public ImageView firstImage;
		public TextView firstText;
		public FrameLayout picLayout;
	}
}
