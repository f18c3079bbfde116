/*
 * Builds a grid of remote media thumbnails named from a prefix and a count, mapping position i to
 * "/<prefix>_<i>s.jpg". Images load through the ImageLoader singleton with memory and disk
 * caching. Cell heights are fixed on inflation from picitem_with_videocover_attr and depend on
 * whether there are at least three items. When the media type is "video" a cover overlay is shown
 * on every cell. With exactly one item the URL drops the "s" suffix; otherwise the stored path is
 * appended to the media host.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.AppUtil;

/**
 * 图片视频数据源适配器
 *
 */
public class VideoGridAdapter extends BaseAdapter{

	private String picPrefix = "";
	private String[] imagePaths;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private Context context;
	private int itemHeight = 0;
	/**
	 * Compared case-insensitively with "video" on every bind; any other value hides the cover
	 * overlay.
	 */
	private String mediaType = "image"; 

	private static class VideoHolder{
		public ImageView image;
		public ImageView coverImage;
	}
	
	public VideoGridAdapter(Context context, String picPrefix, int totalNum, String mediaType){
		this.picPrefix = picPrefix;
		// A count of zero gives an empty grid; a negative count makes the array allocation throw
		// NegativeArraySizeException.
		this.imagePaths = new String[totalNum];
		this.context = context;
		this.mediaType  = mediaType;
		for (int i = 0; i < totalNum; i++){
			// For prefix "v" and i = 1 the stored path is "/v_1s.jpg".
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
		// Full screen width, used only by the branch for three or more items.
		itemHeight = AppUtil.getScreenWidth(this.context);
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
		VideoHolder holder = null;
		if (convertView == null){
			holder = new  VideoHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.picitem_with_videocover_attr, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.picitem_iv);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.picitem_videocover_iv);
			//含3个以上图片
			if (this.imagePaths.length >= 3){
				int span = AppUtil.dpToPx(this.context, 104.0F);
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (this.itemHeight-span)/3));
			}
			else{
				// Fewer than three items use the width minus padding, less 90 raw pixels, divided
				// by three.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (AppUtil.getScreenWidthMinusPadding(this.context)-90)/3));
			}	
			convertView.setTag(holder);
		}
		else{
			holder = (VideoHolder) convertView.getTag();
		}
		
		// Set on every bind, so a recycled cell always matches the adapter's media type.
		if (this.mediaType.equalsIgnoreCase("video")){
			holder.coverImage.setVisibility(View.VISIBLE);
		}
		else{
			holder.coverImage.setVisibility(View.GONE);
		}
		
		// With one item and prefix "v", the URL ends in "/v_0.jpg", without the "s" the stored
		// paths carry.
		if (this.imagePaths.length == 1){
			String imagePath = "http://media.example/" + this.picPrefix + "_" + position + ".jpg";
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
