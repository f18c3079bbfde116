/*
 * Lists past daily-star selections, one row per Selection. Each row shows its label as the date,
 * the top user's avatar, highlighted name and like count, and a strip with the signed-in user's
 * own standing. The strip takes one of four forms, chosen by selection.index and selection.second.
 * The adapter is the one click listener for every row's "more" view. It reads the row position
 * stored in that view's tag and opens DailyStarActivity for that row's label.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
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
import ideal.pet.api.AppUtil;
import ideal.pet.discovery.ui.rank.DailyStarActivity;
import ideal.pet.model2.Selection;
import ideal.view.CircleImageView;

import java.util.ArrayList;

public class DailyStarHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<Selection> items;
	private DisplayImageOptions displayOptions;
	/**
	 * Full screen width, read once in the constructor; it sets each row's content width and half
	 * of it sets the height.
	 */
	private int itemWidth = 0;

	public DailyStarHistoryAdapter(Context context, ArrayList<Selection> items) {
		this.context = context;
		this.items = items;
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		itemWidth = AppUtil.getScreenWidth(context);
	}

	@Override
	public int getCount() {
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
		DailyStarHistoryHolder holder;
		Selection selection = items.get(position);
		if (convertView == null) {
			holder = new DailyStarHistoryHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.dailystar_history_list_item, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
			holder.dateMoreView = (TextView) convertView.findViewById(R.id.date_more_tv);
			// The listener is attached once at inflation; the position tag is refreshed on every
			// bind.
			holder.dateMoreView.setOnClickListener(this);
			holder.blogImage = (ImageView) convertView.findViewById(R.id.user_blog_iv);
			holder.firstAvatar = (CircleImageView) convertView.findViewById(R.id.firstrank_user_avatar);
			holder.firstName = (TextView) convertView.findViewById(R.id.firstrank_user_name);
			holder.firstPraise = (TextView) convertView.findViewById(R.id.firstrank_praisenum);
			holder.firstContent = (LinearLayout) convertView.findViewById(R.id.dailystar_history_content_layout);
			holder.ownRankLayout = (LinearLayout) convertView.findViewById(R.id.ownrank_user_layout);
			holder.ownAvatar = (CircleImageView) convertView.findViewById(R.id.ownrank_user_avatar);
			holder.ownRankView = (TextView) convertView.findViewById(R.id.ownrank_user_rank);
			holder.ownPraiseView = (TextView) convertView.findViewById(R.id.ownrank_user_praisenum);
			holder.ownRankNullView = (TextView) convertView.findViewById(R.id.ownrank_user_rank_null);

			convertView.setTag(holder);
		} else {
			holder = (DailyStarHistoryHolder) convertView.getTag();
		}
		// Rewritten on each bind because a recycled row can show a different position.
		holder.dateMoreView.setTag(position);
		// The content area is as wide as the screen and half as tall, so a width of 1080 gives
		// 1080x540.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, this.itemWidth / 2);
		holder.firstContent.setLayoutParams(lp);
		holder.dateView.setText(selection.label);
		// The first-rank views are written only when selection.first is non-null.
		if (selection.first != null) {
			ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + selection.first.avatar, holder.firstAvatar,
					displayOptions);
			holder.firstName.setText(AppUtil.highlightCongrats(context,
					context.getString(R.string.daily_star_history_name, AppUtil.maskPhone(selection.first.nickname))));
			holder.firstPraise.setText(
					AppUtil.highlightLikes(context.getString(R.string.daily_star_praisenum, "" + selection.first.likeCount)));
		}
		// Index -1 shows the strip with the signed-in user's avatar and the no-rank text. Index -2
		// hides the strip. Any other index shows that index as the rank with second's avatar and
		// likes (index 7 fills the rank string with 7), or hides the strip when second is null.
		if (selection.index == -1) {
			holder.ownRankLayout.setVisibility(View.VISIBLE);
			holder.ownRankView.setVisibility(View.GONE);
			holder.ownPraiseView.setVisibility(View.GONE);
			holder.ownRankNullView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"http://api.petapp.example/files" + BaseApplication.getCurrentUser().getAvatarSmall(), holder.ownAvatar, displayOptions);
		} else if (selection.index == -2) {
			holder.ownRankLayout.setVisibility(View.GONE);
		} else {
			if (selection.second != null) {
				holder.ownRankLayout.setVisibility(View.VISIBLE);
				holder.ownRankView.setVisibility(View.VISIBLE);
				holder.ownPraiseView.setVisibility(View.VISIBLE);
				holder.ownRankNullView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("http://api.petapp.example/files" + selection.second.avatar, holder.ownAvatar,
						displayOptions);
				holder.ownRankView.setText(context.getString(R.string.rank, selection.index));
				holder.ownPraiseView.setText(context.getString(R.string.praise_num, selection.second.likeCount));
			} else {
				holder.ownRankLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_more_tv:
			// The tag holds the Integer set in getView; the cast unboxes it into the row index.
			int index =  (int) v.getTag();
			Intent intent = new Intent(context, DailyStarActivity.class);
			intent.putExtra("date", items.get(index).label);
			// Tells DailyStarActivity that the label given is not today's list.
			intent.putExtra("is_today", false);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Caches one history row's subviews between binds.
	 */
	public class DailyStarHistoryHolder {
		public TextView dateView;
		public TextView dateMoreView;
		public ImageView blogImage;
		public CircleImageView firstAvatar;
		public TextView firstName;
		public TextView firstPraise;
		public LinearLayout firstContent;

		public LinearLayout ownRankLayout;
		public CircleImageView ownAvatar;
		public TextView ownRankView;
		public TextView ownPraiseView;
		public TextView ownRankNullView;
	}
}
