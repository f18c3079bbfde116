/*
 * Feeds a photo-picking grid in which each row shows one path from the given list, loaded through
 * the shared ImageLoader with a disk-only cache, a square downscale by ScaleProcessor and a
 * fade-in by FadeInListener. The selected set lives in the HttpHelper singleton's entries rather
 * than here; SelectClickListener toggles a path through selectPath or deselectPath and then calls
 * updateTitle, which writes the count into countView. getView re-derives each checkbox from those
 * entries, so every bound row mirrors that shared set.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.AppCompatCheckBox;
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

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ImageUrls;
import ideal.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Point sizeHint = new Point(0, 0);
	private LayoutInflater inflater;
	/**
	 * Collects the image view of each newly inflated row; recycled rows are not added again, so
	 * the list grows only with the number of distinct row views.
	 */
	ArrayList<ImageView> loadedViews = new ArrayList<ImageView>();
	private List<String> paths;
	Context context;
	/**
	 * Width in pixels that drives both the row height and the bitmap size, each being columnWidth
	 * / 3; for example, 900 gives 300.
	 */
	int columnWidth;
	private TextView countView;
	private int mode;
	ImageLoader imageLoader;
	
	public ImageGridAdapter(Context context,List<String> paths,TextView countView,int columnWidth,int mode) {
		this.context = context;
		this.paths = paths;
		this.countView = countView;
		this.columnWidth = columnWidth;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		// Needs only context and countView, so it can run before the image options below are
		// built.
		refreshTitle(context);
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.pictures_no)
				
				.cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.postProcessor(new ScaleProcessor(this))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}
	void selectPath(String path) {
		HttpHelper.getInstance().addEntry(path);
	}

	final void deselectPath(String path) {
		HttpHelper.getInstance().removeEntry(path);
	}
	DisplayImageOptions displayOptions;

	public String getPath(int index) {
		// Returns null for any index outside the list, such as -1 or paths.size().
		return index >= 0 && index < paths.size() ? paths.get(index) : null;
	}

	/**
	 * 更新title
	 */
	public void updateTitle() {
		// With maxCount 9 and two entries selected, this yields the done label followed by (2/9);
		// with no entries the plain label is shown instead.
		String str = context.getString(R.string.WDSTR_COM_DONE) + "(" + HttpHelper.getInstance().getEntries().size() + "/"
				+ BaseApplication.maxCount + ")";
		if (HttpHelper.getInstance().getEntries().size() != 0) {
			countView.setText(str);
		} else {
			countView.setText(context.getString(R.string.WDSTR_COM_DONE));
		}
	}

	public void refreshTitle(Context context) {
		updateTitle();

	}

	public void reloadImages() {
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			Log.e("gridtest", "cacheImage.size() = " + loadedViews.size());
			// After the memory cache is dropped, a display request is re-issued on each collected
			// view, and that request carries no URI.
			for (int i = 0; i < loadedViews.size(); i++) {
				ImageView imageView = loadedViews.get(i);
				if (imageView != null) {
					imageLoader.displayImage(null, imageView, displayOptions,
							null);
				}
			}
		}

	}
	@Override
	public int getCount() {
		return paths.size();
	}
	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		GridHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.image_childview_item, null);
			holder = new GridHolder();
			holder.image = (MyImageView) v.findViewById(R.id.child_image_item);
			holder.clickArea = (View) v.findViewById(R.id.girdview_item_clickview);
			holder.checkBox = (AppCompatCheckBox) v.findViewById(R.id.child_image_checkbox);
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, columnWidth / 3));
			v.setTag(holder);
			loadedViews.add(holder.image);
		} else {
			holder = (GridHolder) v.getTag();
			// A recycled row still holds the previous path's bitmap, so it is reset to the
			// placeholder before the new load starts.
			holder.image.setImageResource(R.drawable.pictures_no);
		}
		// 该模式下隐藏选择控件
		if (mode == 1003) {
			holder.checkBox.setVisibility(View.GONE);
			holder.clickArea.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.clickArea.setVisibility(View.VISIBLE);
		}

		final String path = getPath(pos);
		holder.image.setTag(path);
		// 使用Universal-Image-Loader显示图片
		imageLoader.displayImage(ImageUrls.toImageUri(path), holder.image, displayOptions,new FadeInListener(this));
		// Cleared first because a recycled row's checkbox may still show the previous path's
		// state; it is then set only if the path is among the shared entries.
		holder.checkBox.setChecked(false);
		for (String p : HttpHelper.getInstance().getEntries()) {
			if (p.equals(path)) {
				holder.checkBox.setChecked(true);
			}
		}
		// A new listener per bind captures this row's holder and path, so a click toggles the path
		// currently shown.
		holder.clickArea.setOnClickListener(new SelectClickListener(this, holder, path));
		return v;
	}
	
	public class GridHolder {
		public MyImageView image;
		public View clickArea;
		public  AppCompatCheckBox checkBox;
	}

}
