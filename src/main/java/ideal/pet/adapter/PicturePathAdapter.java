/*
 * Builds a grid of remote pictures named from a prefix and a count: position i maps to a path of
 * the form "/<prefix>_<i>s.jpg". Each cell's height depends on the total count and is fixed when
 * the cell is inflated from picitem_attr. Images load through the ImageLoader singleton with
 * memory and disk caching. With exactly one picture the URL is built without the "s" suffix;
 * otherwise the stored path is appended to the media host.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;

public class PicturePathAdapter extends BaseAdapter{

	/**
	 * Kept for the single-picture URL built in getView.
	 */
	private String picPrefix = "";
	private String[] imagePaths;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private Context context;
	private int itemHeight = 0;
	private static class ImageHolder {
		public ImageView image;
	}
	
	public PicturePathAdapter(Context context, String picPrefix, int totalNum){
		this.picPrefix = picPrefix;
		// A count of zero gives an empty grid; a negative count makes the array allocation throw
		// NegativeArraySizeException.
		this.imagePaths = new String[totalNum];
		this.context = context;
		for (int i = 0; i < totalNum; i++){
			// For prefix "p" and i = 2 the stored path is "/p_2s.jpg".
			String imagePath = "/" + picPrefix + "_" + i + "s.jpg";
			this.imagePaths[i] = imagePath;
		}
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.pictures_no) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build(); // 创建配置过得DisplayImageOption对象	
		// Screen width minus padding, the base from which every cell height is divided.
		itemHeight = AppUtil.getScreenWidthMinusPadding(this.context);
	}
	
	@Override
	public int getCount() {
		
		return imagePaths.length;
	}

	@Override
	public Object getItem(int position) {
		
		return this.imagePaths[position];
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder = null;
		if (convertView == null){
			holder = new  ImageHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.picitem_attr, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.picitem_iv);
			// One picture takes the full base height, two or four take half, and any other count
			// takes a third; with a 900-pixel base that is 900, 450 or 300 pixels.
			if (this.imagePaths.length == 1){
				holder.image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight));
			}
			else if (this.imagePaths.length == 2){
				holder.image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight/2));
			}
			else if (this.imagePaths.length == 4){
				holder.image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight/2));
			}	
			else{
				holder.image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight/3));
			}
			convertView.setTag(holder);
		}
		else{
			holder = (ImageHolder) convertView.getTag();
		}
		// With one picture and prefix "p", the URL ends in "/p_0.jpg", without the "s" the stored
		// paths carry.
		if (this.imagePaths.length == 1){
			String imagePath = "http://media.example/" + picPrefix + "_" + position + ".jpg";
			ImageLoader.getInstance().displayImage(imagePath, holder.image, options, null);	
		}
		else{
			// The stored path already begins with "/", so it is joined to the host with no
			// separator.
			String imagePath = "http://media.example" + this.imagePaths[position];
			ImageLoader.getInstance().displayImage(imagePath, holder.image, options, null);	
		}
		
		return convertView;
	}


}
