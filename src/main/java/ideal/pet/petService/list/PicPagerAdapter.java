/*
 * Shows a list of picture paths as pages, each page a new full-size ImageView loaded through the
 * ImageLoader singleton. instantiateItem adds the view to the container and returns it as its own
 * page key; isViewFromObject matches by identity and destroyItem removes it again. Each view's tag
 * holds its position, so onClick can open PicDetailActivity with the tapped index, the picture
 * count and the path stem.
 */
package ideal.pet.petService.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class PicPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's, kept by reference.
     */
    public List<String> picUrls = new ArrayList<>();
    private DisplayImageOptions options = null;

    public PicPagerAdapter(Context context, List<String> picUrls) {
        this.picUrls = picUrls;
        this.context = context;
        // pictures_no_detail covers loading, an empty URI and failure; caching matches the list
        // adapters.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no_detail)
                .showImageForEmptyUri(R.drawable.pictures_no_detail)
                .showImageOnFail(R.drawable.pictures_no_detail).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns null at or past the end; a negative position reaches get and throws.
     */
    public Object getPicUrl(int position) {
        if (position < picUrls.size())
            return picUrls.get(position);
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the very view instantiateItem returned, since that view is the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return picUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView image = new ImageView(context);
        // The position tag is what onClick reads to find the tapped picture.
        image.setTag(Integer.valueOf(position));
        image.setOnClickListener(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String url = (String) getPicUrl(position);

        ImageLoader.getInstance().displayImage("http://oss.petapp.example/" + url, image, options, null);

        container.addView(image);//一定要重新添加图片的布局。

        // Returning the view itself is why isViewFromObject can compare by identity.
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer stored as the tag in instantiateItem.
        int index = (Integer) v.getTag();
        String picUrl = "";
        String itemPicUrl = picUrls.get(index);
        // Only paths containing ".jpg" produce a stem, the text before the first underscore:
        // "abc_0.jpg" gives "abc". Other paths leave picUrl empty.
        if (itemPicUrl.contains(".jpg")) {
            picUrl = itemPicUrl.substring(0, itemPicUrl.indexOf("_"));
        }

        Intent intent = new Intent(context, PicDetailActivity.class);
        // The index, total count and stem let the detail screen place the tapped picture, with
        // download enabled.
        intent.putExtra("picindex", index);
        intent.putExtra("enableDownload", true);
        intent.putExtra("picurl", picUrl);
        intent.putExtra("picnum", picUrls.size());
        context.startActivity(intent);
    }
}
