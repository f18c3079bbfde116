/*
 * Shows a list of comments. Items are held as plain Objects but each one is cast to Comment when
 * drawn. A comment with an empty id is drawn as a blank View. Every other comment fills a recycled
 * comment_item row through a ViewHolder, showing avatar, masked nickname, floor number, content
 * and time. The floor number comes from commentCount rather than from the list size.
 */
package ideal.pet.discovery.ui.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.AppUtil;
import ideal.pet.model2.Comment;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private DisplayImageOptions imageOptions;
	private boolean showAvatar = true;
	private ArrayList<Object> comments;
	/**
	 * Starts as the list size and can be changed through setCommentCount. It is used only to
	 * number floors; getCount still reports the list size.
	 */
	private int commentCount = 0;

	public CommentAdapter(Context context, ArrayList<Object> comments) {
		this.comments = comments;
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				 .showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar) 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();
		commentCount = this.comments.size();
	}

	public void setCommentCount(int count) {
		this.commentCount = count;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) comments.get(position);
		// A comment with an empty id still takes up a position but shows nothing. Its blank View
		// is not a RelativeLayout, so the check below does not reuse it as a row.
		if (comment.id.isEmpty()) {
			return new View(context);
		}

		ViewHolder holder = null;
		// A recycled view that is not a RelativeLayout, such as the blank View above, is thrown
		// away and a new row is inflated, so getTag is only read from real rows.
		if (convertView == null || !(convertView instanceof RelativeLayout)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);

			holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.user_nick);
			holder.floor = (TextView) convertView.findViewById(R.id.user_floor);
			holder.content = (TextView) convertView.findViewById(R.id.moments_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 评论信息
		ImageLoader.getInstance().displayImage("http://api.example/app" + comment.avatar, holder.avatar, imageOptions);
		holder.nick.setText(AppUtil.maskPhone(comment.nickname));
		// Floors count down from commentCount. For example, with commentCount 10, position 0 shows
		// floor 10 and position 9 shows floor 1.
		holder.floor.setText(context.getString(R.string.comment_floor, commentCount - position));
		holder.content.setText(AppUtil.replaceWhitespace(comment.content));
		holder.time.setText(DateTimeUtils.formatDate(context, DateTimeUtils.parseToMillis(comment.time)));

		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView avatar;
		public TextView nick;
		public TextView floor;
		public TextView content;
		public TextView time;
	}

}
