/*
 * Pages through full-screen, zoomable images and can save the one on screen. onCreate reads a mode
 * from the intent that decides where URLs come from: an indexed series built from a base name (1),
 * a ProfileInfo list (2), one file name (3), or a plain URL list (any other value).
 * PicPagerAdapter and loadPicture build URLs by the same rules. currentIndex follows the selected
 * page, so the download button saves the picture being viewed. Saving checks the storage
 * permission, loads the bitmap through ImageLoader with a SavePicListener, and savePicture writes
 * it to a file.
 */
package ideal.pet.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.model2.ProfileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.async.task.DeviceInfo;
import ideal.util.PreferencesHelper;
import ideal.view.PageIndicator;
import ideal.view.PicShowViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicDetailActivity extends DialogActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private PicShowViewPager mViewPager;
    private PageIndicator indicator;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The number of pages the adapter reports.
     */
    private int picCount = 0;
    /**
     * The base name for modes 1 and 3 only.
     */
    private String picUrlBase = "";
    /**
     * Chooses the URL source. The value comes from the intent extra "mode" and defaults to 1.
     */
    private int mode = 1;
    private int currentIndex = 0;
    private ArrayList<String> picUrls;
    private boolean enableDownload = false;
    private ArrayList<ProfileInfo> goodImages;

    private void checkAndDownload() {
        // Devices without runtime permissions download straight away.
        if (!DeviceInfo.supportsRuntimePermissions()) {
            loadPicture();
        } else {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // 已经有访问SDCard权限
                loadPicture();
            } else {
                boolean showRationale = shouldShowPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
                // This flag is stored as true in onRequestPermissionsResult once a request with
                // code 4 has returned.
                boolean hasRequested = PreferencesHelper
                        .getBoolean(this, "android.permission.WRITE_EXTERNAL_STORAGE", false);
                // The settings dialog shows when exactly one of the two flags is true. When they
                // agree (both false, or both true), the permission is requested again with code 4.
                if (showRationale ^ hasRequested) {
                    showConfirmDialog(R.string.storage_permission_error, R.string.cancel, R.string.open);
                } else {
                    // 尝试获取访问SDCard权限
                    askPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                }
            }
        }
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void loadPicture() {
        String picturUrl = "";
        if (mode == 1) {// 通过序号
            // Mode 1 appends "_" + index + ".jpg" to the base name. For base "a" and index 2, the
            // file is "a_2.jpg".
            picturUrl = "http://images.photo-store.example/" + picUrlBase + "_" + currentIndex + ".jpg";
        } else if (mode == 2) {// goods图片
            picturUrl = goodImages.get(currentIndex).url;
        } else if (mode == 3) {// 单张图片
            picturUrl = "http://api.photo-store.example/files/" + picUrlBase;
        } else {// 单个图片地址
            picturUrl = picUrls.get(currentIndex);
        }
        // 加载完成后保存到本地
        ImageLoader.getInstance().loadImage(picturUrl, new SavePicListener(this));
    }

    public void savePicture(String path, Bitmap bitmap) {
        File f = new File(path);
        // Any existing file at path is replaced.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file. The success toast includes the path; a
            // failure toast appends the exception text.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
            showToast(getString(R.string.savepicsucc, path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast(getString(R.string.savepicerr) + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.savepicerr) + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadpic:
                checkAndDownload();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictrue_detail);
        indicator = (PageIndicator) findViewById(R.id.indicator);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);// mode默认为1,通过地址跳转
        enableDownload = intent.getBooleanExtra("enableDownload", false);
        if (mode == 1) {// 通过图片地址跳转
            picUrlBase = intent.getStringExtra("picurl");
            // Mode 3 takes its page count from picnum, yet every page shows the same file, and the
            // indicator is hidden.
            picCount = intent.getIntExtra("picnum", 0);
            currentIndex = intent.getIntExtra("picindex", 0);
        } else if (mode == 2) {// 从数组中传入，每个图片地址单独指定
            goodImages = (ArrayList<ProfileInfo>) intent.getSerializableExtra("GoodGalleryList");
            currentIndex = intent.getIntExtra("picindex", 0);
            // In mode 2 and the URL-list mode, the page count comes from the list size.
            picCount = goodImages.size();
        } else if (mode == 3) {// 单张图片
            picUrlBase = intent.getStringExtra("picurl");
            picCount = intent.getIntExtra("picnum", 0);
            indicator.setVisibility(View.GONE);
        } else {
            picUrls = intent.getStringArrayListExtra("PicUrlList");
            picCount = picUrls.size();
        }
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no_detail)
                .showImageForEmptyUri(R.drawable.pictures_no_detail).showImageOnFail(R.drawable.pictures_no_detail)
                .resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        mViewPager = (PicShowViewPager) findViewById(R.id.pic_pager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new PicPagerAdapter());
        // Runs after the adapter is set, so the picindex page opens first. In mode 3 and the
        // URL-list mode, currentIndex stays 0.
        mViewPager.setCurrentItem(currentIndex);

        indicator.setFocusDot(R.drawable.dot_pic_focus);
        indicator.setNormalDot(R.drawable.dot_pic_normal);
        indicator.setViewPager(mViewPager);
        View downloadView = findViewById(R.id.downloadpic);
        // The download button is shown and wired only when the intent enables it.
        if (enableDownload) {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setOnClickListener(this);
        } else {
            downloadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            try {
                // Any exception from removing the listener is ignored.
                mViewPager.removeOnPageChangeListener(this);
            } catch (Exception ex) {
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentIndex on the page being shown, which is the one loadPicture saves.
        currentIndex = arg0;

    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 4 with at least one entry are handled. The asked-for flag
        // is stored before the grant is checked, whatever the outcome.
        if (requestCode == 4 && permissions.length > 0 && grantResults.length > 0) {
            PreferencesHelper.putBoolean(this, permissions[0], true);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loadPicture();
            else
                Toast.makeText(this, R.string.storage_permission_error1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * Creates a new PhotoView for each page, with no view reuse, and destroyItem removes it.
     * isViewFromObject can compare by identity because instantiateItem returns the view itself.
     */
    class PicPagerAdapter extends PagerAdapter {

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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView child = new PhotoView(PicDetailActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(layoutParams);
            // Uses the same mode rules as loadPicture, but indexes by the page position rather
            // than currentIndex.
            if (mode == 1) {// 通过序号
                imageLoader.displayImage("http://images.photo-store.example/" + picUrlBase + "_" + position
                        + ".jpg", child, displayOptions);
            } else if (mode == 2) {// goods图片
                imageLoader.displayImage(goodImages.get(position).url, child, displayOptions);
            } else if (mode == 3) {// 单张图片
                imageLoader.displayImage("http://api.photo-store.example/files/" + picUrlBase, child, displayOptions);
            } else {
                imageLoader.displayImage(picUrls.get(position), child, displayOptions);
            }
            ((ViewPager) container).addView(child);
            return child;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The pager keeps no state across recreation.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }

}
