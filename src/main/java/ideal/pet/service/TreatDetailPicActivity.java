/*
 * Shows a full-screen, swipeable pager of zoomable pictures in one of two modes chosen by the
 * isAvatar intent extra: a single avatar image, or the numbered pictures of a PetRecord. onCreate
 * reads the extras into fields, builds one shared set of display options, then attaches
 * PicPagerAdapter and jumps to the requested page. The adapter reads those fields on each page it
 * creates: it sizes the pager from picCount and builds each image address from the mode, the
 * picture name prefix and the page position.
 */
package ideal.pet.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.stats.agent.Analytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ideal.pet.R;
import ideal.pet.model.PetRecord;
import ideal.view.PicShowViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * @ClassName: TreatDetailPicActivity
 * @Description: 宠物详情图片显示Activity
 */
public class TreatDetailPicActivity extends Activity {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Returned by getCount, so a record with zero pictures gives an empty pager.
     */
    private int picCount = 0;
    private String picPrefix = "";
    private boolean isAvatar = false;
    private String avatarUrl = "";
    /**
     * Only set in record mode; in avatar mode it stays 0, which is the single page.
     */
    private int startIndex = 0;
    private PetRecord itemInfo;
    private PicShowViewPager picPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictrue_detail);
        Intent intent = getIntent();
        isAvatar = intent.getBooleanExtra("isAvatar", false);
        // Record mode needs the itemInfo extra, because its picName and picCount fields are read
        // directly with no null check.
        if (!isAvatar) {
            itemInfo = (PetRecord) intent.getSerializableExtra("itemInfo");
            startIndex = intent.getIntExtra("picindex", 0);
            picPrefix = itemInfo.picName;
            picCount = itemInfo.picCount;
        } else {
            // Avatar mode always has exactly one page, whatever else the intent carries.
            picCount = 1;
            avatarUrl = intent.getStringExtra("avatarUrl");
        }
        // The same empty drawable covers loading, a missing address and a failed load; images are
        // cached in memory and on disk, scaled exactly to the view and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                .build();
        picPager = (PicShowViewPager) findViewById(R.id.pic_pager);
        picPager.setAdapter(new PicPagerAdapter());
        // Called after setAdapter so the pager already knows picCount; an index past the last page
        // is clamped by ViewPager.
        picPager.setCurrentItem(startIndex);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);

    }

    class PicPagerAdapter extends PagerAdapter {

        /**
         * Removes the PhotoView that instantiateItem returned as this page's key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return picCount;
        }

        /**
         * Pages are numbered from 0, so a record with picName "abc" and picCount 3 loads
         * abc_0.jpg, abc_1.jpg and abc_2.jpg from the image host; in avatar mode avatarUrl is
         * appended to the API base address.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageview = new PhotoView(TreatDetailPicActivity.this);
            imageview.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (isAvatar) {
                imageLoader.displayImage("http://api.server.example/petapp" + avatarUrl,
                        imageview, displayOptions);
            } else {
                imageLoader.displayImage("http://images.server.example/" + picPrefix + "_" + position
                        + ".jpg", imageview, displayOptions);
            }
            ((ViewPager) container).addView(imageview);
            return imageview;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Matches because instantiateItem returns the view itself as the page's key object.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved, and restoreState ignores anything passed to it.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }
    }
}
