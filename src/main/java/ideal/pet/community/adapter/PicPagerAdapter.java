/*
 * Pager adapter that shows a fixed number of pictures and opens a detail screen on tap; each
 * picture's URL is built from a base name and the page index. Each page is a fresh ImageView that
 * instantiateItem adds to the container and destroyItem removes, so the view itself serves as the
 * page's key object. Each loaded image is faded in by an AlphaLoadingListener.
 */
package ideal.pet.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;

public class PicPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private String picUrlBase;
    private int picCount;
    private DisplayImageOptions displayOptions;

    public PicPagerAdapter(Context context, String picUrlBase, int picCount) {
        super();
        this.context = context;
        this.picUrlBase = picUrlBase;
        this.picCount = picCount;
        // Pages are cached in memory only, not on disk, and use one placeholder for loading, an
        // empty URI and failure.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return picCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No views are recycled: each call builds a new ImageView whose tag holds its position for
        // onClick.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(position);
        imageView.setOnClickListener(this);
        // For the base "abc" and position 2, the path ends in "abc_2s.jpg"; positions run from 0
        // to picCount - 1.
        ImageLoader.getInstance().displayImage("http://images.example/" 
            + picUrlBase + "_" + position + "s.jpg", imageView, displayOptions, new AlphaLoadingListener(this));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity comparison is enough because instantiateItem returns the same view it adds.
        return object == view;
    }

    @Override
    public void onClick(View v) {
        // The detail screen gets the tapped index with the same base and count, and the download
        // extra set to false.
        int index = (Integer)v.getTag();
        Intent intent = new Intent(context, PicDetailActivity.class);
        intent.putExtra("picindex", index);
        intent.putExtra("picurl", picUrlBase);
        intent.putExtra("picnum", picCount);
        intent.putExtra("enableDownload", false);
        context.startActivity(intent);     
    }
}
