/*
 * Backs one list that shows one of three kinds of content, picked by viewType through setViewType:
 * blog rows (LIST), a single footprint summary row (FOOTPRINT) or pet cards (PETDETAIL). getCount,
 * getItemViewType and getView all branch on the same viewType, and each mode inflates its own
 * layout and holder. Blog rows embed an IdealGridView of pictures whose item taps return to
 * onItemClick and openDetail, while taps on a row's picture area or on a pet card return to
 * onClick, which reads the position stored in the tapped view's tag. notifyDataSetChanged rebuilds
 * the per-blog month keys that decide where a date heading appears.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.ui.PetDetailActivity;
import ideal.pet.discovery.ui.player.VideoPlayerActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Details;
import ideal.view.CollapsibleTextView;
import ideal.view.IdealGridView;

import java.util.ArrayList;

public class PersonalAdapter extends BaseAdapter implements
		View.OnClickListener, OnItemClickListener {
	private ArrayList<BlogItem> blogs = null;
	private ArrayList<PetInfo> pets = null;
	private Context context;
	private String title = "";
	/**
	 * Read only in footprint mode; while it is null, the footprint row keeps whatever counts it
	 * last showed.
	 */
	private Details footprint = null;// 足迹数据
	private OnSelectionListener selectionListener = null;// 选择文章
	private OnPageListener pageListener = null;
	private OnBlogPicClickListener blogClickListener = null;// 快文字图片的监听

	private int viewType = 0; // 0 日志 ,1 足迹 ,2宠物详情
	/**
	 * Holds one month key per blog, index-aligned with blogs; it is filled only by
	 * notifyDataSetChanged, so it stays empty until that is first called.
	 */
	private ArrayList<String> dateKeys = new ArrayList<String>();

	public PersonalAdapter(Context context, ArrayList<BlogItem> blogs,
						   String title, Details footprintData,
						   ArrayList<PetInfo> petInfos) {
		super();
		this.blogs = blogs;
		this.pets = petInfos;
		this.context = context;
		this.title = title;
		this.footprint = footprintData;
		this.screenWidth = AppUtil.getScreenWidthMinusPadding(this.context);
        // Blog pictures and pet avatars get separate options so each shows its own placeholder
        // while loading, for an empty URI or on failure; both cache in memory and on disk.
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	private DisplayImageOptions picOptions;
	private DisplayImageOptions avatarOptions;

	private void openDetail(View parent, int index) {
		// The grid carries its blog's position as a flag set in getView, while index is the tapped
		// picture's position inside that grid.
		int blogIndex = ((IdealGridView) parent).getFlag();
		BlogItem blog = blogs.get(blogIndex);
		Intent intent = new Intent();
		// A video blog opens the player with the blog's path; any other type opens the picture
		// viewer at the tapped picture, with download enabled and the blog's path and picture
		// count passed along.
		if (blog.type.equalsIgnoreCase("video")) {
			intent.setClass(context, VideoPlayerActivity.class);
			intent.putExtra("remotepath", blog.picPath);
		} else {
			intent.setClass(context, PicDetailActivity.class);
			intent.putExtra("picindex", index);
			intent.putExtra("enableDownload", true);
			intent.putExtra("picurl", blogs.get(blogIndex).picPath);
			intent.putExtra("picnum", blogs.get(blogIndex).picNum);
		}
		context.startActivity(intent);
	}

	/**
	 * Decides whether a date heading goes above the row. Position 0 always gets one, and a
	 * position with no month key never does. Otherwise the row's month number must be lower than
	 * the previous row's: keys 5 then 4 give true, while 5 then 5 give false. A key that does not
	 * parse as an integer prints the stack trace and yields false.
	 */
	private boolean isFirstOfDate(int index) {
		boolean bMonthFirst = false;
		if (index == 0) {
			bMonthFirst = true;
		} else if (index >= dateKeys.size()) {
			bMonthFirst = false;
		} else {
			try {
				int currMonth = Integer.parseInt(dateKeys.get(index));
				int prevMonth = Integer.parseInt(dateKeys.get((index - 1)));
				bMonthFirst = currMonth < prevMonth;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return bMonthFirst;
	}

	/**
	 * 设定当前Listview填充的View的类型 0-bloglist 1-footprint 2-petdetail
	 * 
	 * @param type
	 */
	public void setViewType(int type) {
		this.viewType = type;
	}

	/**
	 * 设定翻页监听
	 * 
	 * @param listener
	 */
	public void setPageListener(OnPageListener listener) {
		this.pageListener = listener;
	}

	/**
	 * 设定选择监听
	 * 
	 * @param listener
	 */
	public void setSelectionListener(OnSelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * 设定pic 点击
	 *
	 * @param listener
	 */
	public void setBlogClickListener(OnBlogPicClickListener listener) {
		this.blogClickListener = listener;
	}

	/**
	 * 设定足迹
	 * 
	 * @param footprint
	 */
	public void setFootprint(Details footprint) {
		this.footprint = footprint;
	}

	@Override
	public int getCount() {
		int count = 0;
		// The value 11, and any value other than FOOTPRINT or PETDETAIL, counts blogs; a null list
		// counts as zero.
		if (viewType == 11) {
			count = blogs == null ? 0 : blogs.size();
		} else if (viewType == ListType.FOOTPRINT) {
			// Footprint mode renders exactly one summary row, whatever the lists hold.
			count = 1;
		} else if (viewType == ListType.PETDETAIL) {
			count = pets == null ? 0 : pets.size();
		} else {
			count = blogs == null ? 0 : blogs.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gives four recycle pools: two for list mode, one each for the footprint and pets modes.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * In list mode the pool follows blog.itemType; values other than 0 and 1 fall into pool 0.
	 * The footprint mode uses pool 2 and the pets mode pool 3, so no mode gets another's rows.
	 */
	@Override
	public int getItemViewType(int position) {
		if (viewType == ListType.LIST) {
			BlogItem blog = blogs.get(position);
			int itemViewType = 0;
			if (blog.itemType == 0) {
				itemViewType = 0;
			} else if (blog.itemType == 1) {
				itemViewType = 1;
			}
			return itemViewType;
		}
		return viewType + 1;
	}

	private int screenWidth = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (viewType == ListType.LIST) {
			final BlogItem blogItem = blogs.get(position);
			BlogItemHolder holder = null;
			// A recycled view is reused only if it is a RelativeLayout; a view of any other type
			// is replaced by a freshly inflated blog row.
			if ((convertView == null)
					|| !(convertView instanceof RelativeLayout)) {
				holder = new BlogItemHolder();

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				View imageViewLayout = layoutInflater
						.inflate(R.layout.blog_personal_list_item, null);

				holder.content = (CollapsibleTextView) imageViewLayout
						.findViewById(R.id.blog_content);
				holder.picGrid = (IdealGridView) imageViewLayout
						.findViewById(R.id.blog_pic_gv);
				// Both listeners point back to this adapter: picture taps arrive in onItemClick,
				// and taps on the surrounding picture layout arrive in onClick.
				holder.picGrid.setOnItemClickListener(this);

				holder.dayText = (TextView) imageViewLayout.findViewById(R.id.txt_day);
				holder.divider = imageViewLayout.findViewById(R.id.line_blog_personal_item);
				holder.picLayout=(RelativeLayout)imageViewLayout.findViewById(R.id.blog_pic_gv_layout);

				holder.picLayout.setOnClickListener(this);

				if (isFirstOfDate(position)) {
					holder.dayText.setVisibility(View.VISIBLE);
						if(position == 0){
							holder.divider.setVisibility(View.GONE);
						}else{
							holder.divider.setVisibility(View.VISIBLE);
						}
				} else {
					holder.dayText.setVisibility(View.INVISIBLE);
					holder.divider.setVisibility(View.GONE);
				}

				imageViewLayout.setBackgroundResource(R.drawable.home_blog_shap);
				imageViewLayout.setTag(holder);


				convertView = imageViewLayout;
			} else {
				holder = (BlogItemHolder) convertView.getTag();
			}

			// Re-applied on every bind because a recycled row keeps the heading state of the blog
			// it last showed; the divider stays hidden on the first row and is shown above each
			// later heading.
			if (isFirstOfDate(position)) {
				holder.dayText.setVisibility(View.VISIBLE);
				if(position == 0){
					holder.divider.setVisibility(View.GONE);
				}else{
					holder.divider.setVisibility(View.VISIBLE);
				}
			} else {
				holder.dayText.setVisibility(View.INVISIBLE);
				holder.divider.setVisibility(View.GONE);
			}

			String date = DateTimeUtils.formatChineseDate(blogItem.time,
					context);
			holder.dayText.setText(AppUtil.highlightLeadingChars(date));

			String blogContent = blogItem.content;
			holder.content.setDesc(AppUtil.highlightTopic(context, blogContent));
			// onClick and openDetail later read these two positions to find the blog, so both must
			// be refreshed on each bind.
			holder.picLayout.setTag(Integer.valueOf(position));
			holder.picGrid.setFlag(position);

			String pics = blogItem.picPath;
			int picNum = blogItem.picNum;

			if (TextUtils.isEmpty(blogItem.content)) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}
			holder.picGrid.setVisibility(View.VISIBLE);
			// Widths come from AppUtil.getScreenWidthMinusPadding. One picture takes a third of
			// that width minus 90, two pictures take twice that, and three or more wrap content
			// across three columns. For example, a width of 1080 gives 330 px for one picture and
			// 660 for two.
			if (picNum > 0) {
				holder.picGrid.setVisibility(View.VISIBLE);
				if (picNum == 1) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(AppUtil.getScreenWidthMinusPadding(context) - 30 * 3) / 3,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					holder.picGrid.setLayoutParams(params);
					holder.picGrid.setNumColumns(1);
				} else if (picNum == 2) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							((AppUtil.getScreenWidthMinusPadding(context) - 30 * 3) / 3) * 2,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					holder.picGrid.setLayoutParams(params);
					holder.picGrid.setNumColumns(2);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					holder.picGrid.setLayoutParams(params);
					holder.picGrid.setNumColumns(3);
				}

				// A new VideoGridAdapter is built on every bind from the blog's path string, count
				// and type, and the grid itself is made non-clickable and non-focusable.
				VideoGridAdapter imageAdapter = new VideoGridAdapter(context, pics,
						picNum, blogItem.type);
				holder.picGrid.setClickable(false);
				holder.picGrid.setFocusable(false);
				holder.picGrid.setAdapter(imageAdapter);
			} else {
				holder.picGrid.setVisibility(View.GONE);
			}

		} else if (viewType == ListType.FOOTPRINT) {
			FootprintHolder holder = null;
			// The recycled view is reused only when it is a LinearLayout; otherwise the footprint
			// layout is inflated.
			if ((convertView == null) || !(convertView instanceof LinearLayout)) {
				holder = new FootprintHolder();

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				View imageViewLayout = layoutInflater
						.inflate(R.layout.layout_footprint, null);

				holder.likedNum = (TextView) imageViewLayout
						.findViewById(R.id.likednum);
				holder.blogNum = (TextView) imageViewLayout
						.findViewById(R.id.blognum);
				holder.eliteNum = (TextView) imageViewLayout
						.findViewById(R.id.elitenum);
				holder.dailyStarNum = (TextView) imageViewLayout
						.findViewById(R.id.dailystarnum);

				imageViewLayout.setTag(holder);

				convertView = imageViewLayout;
			} else {
				holder = (FootprintHolder) convertView.getTag();
			}

			// The four counters come from footprint.code, label, body and extra; label goes
			// through the item-count highlighter and the other three through the times
			// highlighter.
			if (footprint != null) {
				holder.likedNum.setText(AppUtil.highlightTimes(context.getString(
						R.string.other_num, footprint.code)));
				holder.blogNum.setText(AppUtil.highlightItemCount(context.getString(
						R.string.blog_num, footprint.label)));
				holder.eliteNum.setText(AppUtil.highlightTimes(context.getString(
						R.string.other_num, footprint.body)));
				holder.dailyStarNum.setText(AppUtil.highlightTimes(context
						.getString(R.string.other_num, footprint.extra)));
			}
		}else if (viewType == ListType.PETDETAIL) {
			PetDetailHolder holder = null;
			// The recycled view is reused only when it is a FrameLayout; otherwise the pet card
			// layout is inflated.
			if ((convertView == null) || !(convertView instanceof FrameLayout)) {
				holder = new PetDetailHolder();

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				View imageViewLayout = layoutInflater
						.inflate(R.layout.pet_detail, null);

				holder.detailLayout = (LinearLayout) imageViewLayout
						.findViewById(R.id.pet_detail_layout);
				holder.avatar = (ImageView) imageViewLayout
						.findViewById(R.id.pet_detail_avatar_img);
				holder.birthday = (TextView) imageViewLayout
						.findViewById(R.id.pet_detail_birthday_tv);
				holder.typeText = (TextView) imageViewLayout
						.findViewById(R.id.pet_detail_type_tv);
				holder.sexIcon = (ImageView) imageViewLayout
						.findViewById(R.id.pet_detail_sex_img);
				holder.detailLayout.setOnClickListener(this);
				imageViewLayout.setTag(holder);
				convertView = imageViewLayout;
			} else {
				holder = (PetDetailHolder) convertView.getTag();
			}
			PetInfo item = pets.get(position);
			if (item != null) {
				// The avatar URI is a fixed prefix, then item.avatar, then a fixed suffix;
				// avatarOptions supply the default avatar while loading or on failure.
				ImageLoader.getInstance().displayImage("http://media-bucket.example/" + item.avatar + "_0s.jpg",	holder.avatar, avatarOptions);
				holder.birthday.setText(item.birthday);
				holder.typeText.setText(DateTimeUtils.formatAge(context, item.birthday) + "、"
						+ item.getSpeciesBreed());
				// Only a sex value of 1 shows the boy icon; every other value, including 0, shows
				// the girl icon.
				if (1 == item.sex) {
					holder.sexIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.pet_boy));
				} else {
					holder.sexIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.pet_girl));
				}
				// Stores the card's position so onClick can pass pets.get(position) to the pet
				// detail screen.
				holder.detailLayout.setTag(position);
			}
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the month key of every blog so isFirstOfDate can compare neighbouring rows;
		// blogs must be non-null here, since its size is read directly.
		super.notifyDataSetChanged();
		dateKeys.clear();
		for (int i = 0; i < blogs.size(); i++) {
			String keyForDate = DateTimeUtils.formatMonthOnly(blogs.get(i).time, context);
			dateKeys.add(i, keyForDate);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, and both branches cast the view's tag to Integer, a tag that
		// getView sets while binding.
		if(v.getId() == R.id.pet_detail_layout) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent(context, PetDetailActivity.class);
			intent.putExtra("pet_detail_data",pets.get(position));
			context.startActivity(intent);
		}else if(v.getId()== R.id.blog_pic_gv_layout){
			int position = (Integer) v.getTag();
			Log.d("devlog", "#################" + position);
			// Without a registered OnBlogPicClickListener, a tap on the picture area does nothing.
			if(blogClickListener != null){
				blogClickListener.onPicClick(blogs.get(position),position);
			}
		}

	}

	public interface OnSelectionListener {
	}

	public interface OnBlogPicClickListener {
		public void onPicClick(BlogItem blogItem, int position);
	}

	public interface OnPageListener {
	}

	/**
	 * 区分类型
	 */
	public interface ListType {
		/**
		 * Values accepted by setViewType; getItemViewType maps LIST to pools 0 and 1, FOOTPRINT to
		 * pool 2 and PETDETAIL to pool 3.
		 */
		public static final int LIST = 0;
		public static final int FOOTPRINT = 1;
		public static final int PETDETAIL = 2;

	}

	public static class BlogItemHolder {
		public CollapsibleTextView content;
		public IdealGridView picGrid;
		public TextView dayText;
		public View divider;
        public RelativeLayout picLayout;
	}

	public static class FootprintHolder {
		TextView likedNum;
		TextView blogNum;
		TextView eliteNum;
		TextView dailyStarNum;
	}
	
	private class PetDetailHolder {
		private LinearLayout detailLayout;
		private ImageView avatar;
		private TextView birthday;
		private TextView typeText;
		private ImageView sexIcon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// Handles only the picture grids inside blog rows, where position is the picture's index
		// within that grid.
		if (parent instanceof IdealGridView) {
			openDetail(parent, position);
		}

	}
}
