/*
 * Shows local image folders as grid cells with a cover image, folder name and image count. Each
 * cell is sized to half the itemHeight passed in. ScaleBitmapProcessor scales every decoded cover
 * to a square of that same half height, and ImageFadeListener fades it in. Every newly inflated
 * image view is remembered in imageViews, so reloadImages can clear the loader's memory cache and
 * reset each of them.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.ImageUrls;
import ideal.pet.discovery.ui.send.ImageFolder;
import ideal.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分组gridview适配器
 *
 */
public class ImageGroupAdapter extends BaseAdapter {
	private List<ImageFolder> items = new ArrayList<ImageFolder>();
	private LayoutInflater inflater;
	DisplayImageOptions displayOptions;
	public static ImageGroupAdapter instance = null;
	ImageLoader imageLoader;
	/**
	 * Grows by one each time a cell is inflated, but not when a cell is recycled, so it holds
	 * every image view this adapter has created.
	 */
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Only half of this value is ever used. For example, 400 gives 200-pixel-tall cells and
	 * 200x200 cover bitmaps.
	 */
	int itemHeight;

	public static class ImageGroupViewHolder {
		public MyImageView image;
		public TextView titleText;
		public TextView countText;
	}

	public ImageGroupAdapter(Context context, List<ImageFolder> list,
			int itemHeight) {
		this.items = list;
		this.imageLoader = ImageLoader.getInstance();
		this.itemHeight = itemHeight;
		inflater = LayoutInflater.from(context);
		// Memory caching is off, and every decoded bitmap passes through ScaleBitmapProcessor,
		// which reads itemHeight back from this adapter.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.pictures_no)
				.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
				.postProcessor(new ScaleBitmapProcessor(this))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Clears ImageLoader's memory cache, then calls displayImage with a null URI on each
	 * remembered view, which shows the ic_empty drawable configured for empty URIs. Nothing
	 * happens when imageLoader is null.
	 */
	public void reloadImages() {
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			for (int i = 0; i < this.imageViews.size(); i++) {
				ImageView imageView = this.imageViews.get(i);
				if (imageView != null) {
					this.imageLoader.displayImage(null, imageView, displayOptions, null);
				}
			}
		}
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
		ImageFolder imageFolder = items.get(position);
		String coverPath = imageFolder.getFirstImagePath();
		ImageGroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ImageGroupViewHolder();
			convertView = inflater.inflate(R.layout.image_groupview_item,
					null);
			viewHolder.image = (MyImageView) convertView
					.findViewById(R.id.group_image);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.group_item_title);
			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.group_item_count);
			// The cell height is set only when a cell is inflated; recycled cells keep the height
			// they were given then.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight / 2));
			convertView.setTag(viewHolder);
			this.imageViews.add(viewHolder.image);
			Log.e("devtest", "gc viewHolder.mImageView = "
					+ viewHolder.image.toString());
		} else {
			viewHolder = (ImageGroupViewHolder) convertView.getTag();
			// A recycled cell is reset to the placeholder first, so the previous folder's cover is
			// not shown while the new one loads.
			viewHolder.image.setImageResource(R.drawable.pictures_no);
		}
		viewHolder.titleText.setText(imageFolder.getFolderName());
		viewHolder.countText.setText(Integer.toString(imageFolder.getImageCount()));
		// The cover path is converted by ImageUrls.toImageUri, and each load gets its own fade
		// listener.
		imageLoader.displayImage(ImageUrls.toImageUri(coverPath), viewHolder.image,
				displayOptions, new ImageFadeListener(this));
		return convertView;
	}

}
