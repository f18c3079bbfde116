/*
 * Pages through a list of picture paths in a ViewPager, creating one full-size ImageView per page.
 * Each image is loaded through the ImageLoader the caller passes in. Paths become URIs through
 * ImageUrls.toImageUri before loading, and the options cache images on disk but not in memory.
 * clearCache uses the same caller-supplied loader to drop its memory cache.
 */
package ideal.pet.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter
{
    /**
     * Public and replaced by the constructor and by setPictures; getCount and getPicture always
     * read whichever list is current.
     */
    public List<String> pictures = new ArrayList<String>();
    
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    
    public ImagePagerAdapter(List<String> pics, ImageLoader imageLoader)
    {
        pictures = pics;
        this.imageLoader = imageLoader;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pictures_no_detail) // 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.pictures_no_detail) // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.pictures_no_detail) // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
        .build(); // 创建配置过得DisplayImageOption对象
    }
    
    public Object getPicture(int position)
    {
        // A position at or past the end gives null; with three paths, position 3 returns null.
        return position < pictures.size() ? pictures.get(position) : null;
    }
    
    public void clearCache()
    {
        // Only the loader's memory cache is cleared; images cached on disk stay.
        if(imageLoader != null)
            imageLoader.clearMemoryCache();
    }
    
    public void setPictures(ArrayList<String> pics)
    {
        // ViewPager expects notifyDataSetChanged after the page count changes, so callers follow
        // this with that call.
        this.pictures = pics;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String path = (String) getPicture(position);
        imageLoader.displayImage(ImageUrls.toImageUri(path), image, options, null);
        container.addView(image);
        // The view itself is the page key, matching the identity check in isViewFromObject and the
        // cast in destroyItem.
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
