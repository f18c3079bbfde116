/*
 * Shows the photos passed in the "data" intent extra as a horizontal thumbnail strip with a large
 * preview. From there the user can open one photo in the multi-image editor, add more photos from
 * a picker, or return the final path list. The items list is shared by reference with
 * ThumbnailAdapter and EditorFinishListener; both read it, the listener also writes edited paths
 * into it, and notifyDataSetChanged keeps the strip in step. While fewer than nine photos are
 * held, a placeholder add tile is kept as the last entry. onCreate must run initData before
 * initViews, because the adapter and the first preview read the filled list.
 */
package ideal.pet.tutu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ImageUrls;
import ideal.pet.discovery.ui.send.ImageScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;

    public class TuTuEditActivity extends Activity implements View.OnClickListener,ThumbnailAdapter.ItemClickListener{
        /**
         * Photo entries, plus a trailing add tile while fewer than nine photos are held; the
         * adapter holds this same list.
         */
        List<PhotoItem> items=new ArrayList<PhotoItem>();
        ImageView previewImage;
        DisplayImageOptions displayOptions;
        private RecyclerView recyclerView;
        private TextView backButton;
        private TextView editButton;
        private TextView finishButton;
        LinearLayoutManager layoutManager;
        ThumbnailAdapter adapter;
        private final int pickMode = 1;
        /**
         * Position of the photo shown in the preview and handed to the editor; it starts at 0 and
         * onItemClick changes it only for photo entries.
         */
        int currentIndex;
        private Bitmap bitmap;
    /**
     * Decodes a file at reduced size. A bounds-only pass reads the dimensions, and then
     * inSampleSize is taken from the larger of the width-to-480 ratio and the 480/800 ratio,
     * truncated to int. Example: a 1920x1080 image gives widthRatio 4.0 and styleRatio 0.6, so
     * inSampleSize is 4 and the bitmap is 480x270. Images within 480x800 use a sample size of 1
     * and are decoded at full size.
     */
    private Bitmap decodeScaledBitmap(String pathName)
    {
        int styleWidth = 480;
        int styleHeight = 800;
        BitmapFactory.Options bmpFactoryOption = new BitmapFactory.Options();
        bmpFactoryOption.inJustDecodeBounds = true;
        // 先讀取原圖尺寸
        BitmapFactory.decodeFile(pathName, bmpFactoryOption);
        // Must be cleared before the second decode; otherwise that call would again fill in bounds
        // only and return no bitmap.
        bmpFactoryOption.inJustDecodeBounds = false;
        int bmpWidth = bmpFactoryOption.outWidth;
        int bmpHeight = bmpFactoryOption.outHeight;
        int tempValue = 0;
        if (bmpWidth > styleWidth || bmpHeight > styleHeight)
        {
            double widthRatio = bmpWidth / (double) styleWidth;
            double styleRatio = styleWidth / (double) styleHeight;
            if (widthRatio > styleRatio)
            {
                tempValue = (int) widthRatio;
            } else {
                tempValue = (int) styleRatio;
            }
        }
        else { tempValue = 1; }
        bmpFactoryOption.inSampleSize = tempValue;        // 設定縮放比例
        return BitmapFactory.decodeFile(pathName, bmpFactoryOption);
    }        private void initData(){
        ArrayList<String> filePaths=getIntent().getStringArrayListExtra("data");
        int ps=filePaths.size();
        String fileName;
        for (int i=0;i<ps;i++){
            fileName= filePaths.get(i);
            PhotoItem item = new PhotoItem();
            item.path = fileName;
            items.add(item);
        }
        if (items.size()<9){
            PhotoItem lastItem=new PhotoItem();
            lastItem.isAddButton=true;
            items.add(lastItem);
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or
                // drawable
                .showImageOnFail(R.drawable.pictures_no) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }
    /**
     * Returns at once when the result is null or an error is passed. Otherwise it opens the
     * multi-image editor on result.image, saves edited output to an album, and hands completion to
     * EditorFinishListener. The editor closes itself when done.
     */
    private void openEditor(TuSdkResult result, Error error, final TuFragment tuFragment) {
                                      if (result == null || error != null) return;

                                      TuEditMultipleComponent component = TuEditMultipleComponent.component(TuTuEditActivity.this, new EditorFinishListener(TuTuEditActivity.this));

                                      // 相册分享配置
                                      // 分享到的相册名
        component.componentOption().editMultipleOption().setSaveToAlbum(true);
        component.componentOption().editMultipleOption().setSaveToAlbumName("menwoo");

                                      component.setImage(result.image)
                                               .setTempFilePath(result.imageFile)
                                                      // 是否自动关闭
        .setAutoDismissWhenCompleted(true)
        .showComponent();
    }




    /**
     * The strip scrolls horizontally, and entry 0 is loaded into the preview when the list is not
     * empty, matching currentIndex starting at 0.
     */
    private void initViews(){
        backButton = (TextView) findViewById(R.id.tu_back);
        editButton = (TextView) findViewById(R.id.tu_edit);

        finishButton =(TextView) findViewById(R.id.tu_finish);

        recyclerView =(RecyclerView) findViewById(R.id.tu_recycler);
        previewImage = (ImageView)findViewById(R.id.tu_bitmap);
        currentIndex=0;
        adapter=new ThumbnailAdapter(this,items);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (items.size()!=0){
            ImageLoader.getInstance().displayImage(ImageUrls.toImageUri(items.get(0).path), previewImage, displayOptions);
        }
    }
    private void bindListeners(){
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }
    /**
     * Tapping the add button clears HttpHelper's entries first, so only the new picks come back.
     * It passes the number of photos already held (list size minus the add button). currentIndex
     * is updated only for photo items.
     */
    @Override
    public void onItemClick(View view, int position) {
        PhotoItem currentitem=items.get(position);
        if (currentitem.isAddButton){
            HttpHelper.getInstance().clearEntries();
            BaseApplication.setMaxCount(items.size()-1);
            Intent intent=new Intent(this, ImageScanActivity.class);
            // Request code 1 is used here, but onActivityResult reacts to result code 1004
            // whatever the request code.
            intent.putExtra("ImageMode", 1002);
            startActivityForResult(intent, 1);
        }else if (position!=currentIndex){
                ImageLoader.getInstance().displayImage(ImageUrls.toImageUri(currentitem.path), previewImage, displayOptions);
        }
        if (!currentitem.isAddButton) currentIndex = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled. The picked paths are read from HttpHelper's shared
        // entries, which onItemClick cleared before launching the picker, not from the returned
        // intent.
        if(1004==resultCode){
            List<String> files=HttpHelper.getInstance().getEntries();
            int size=files.size();
            if(size==0){
                return;
            }else{
                int nsize=items.size();
                // Removes the last entry, the add tile while one is shown, before appending.
                // Example: 3 photos plus the tile and 8 picks leads to the tile being removed, 6
                // picks added to reach 9, the remaining 2 dropped, and no tile re-added because
                // the list is full.
                int index=nsize-1;
                items.remove(index);
                for (int i=0;i<size;i++){
                    if(items.size()<9){
                        PhotoItem p1 = new PhotoItem();
                        p1.path = files.get(i);
                        items.add(p1);
                    }
                }
                if(items.size()<9) {
                    PhotoItem endItem = new PhotoItem();
                    endItem.isAddButton = true;
                    items.add(endItem);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tu_back:
                finish();
                break;
            case R.id.tu_finish:
                // Collects the paths of all photo entries, skipping the add tile, and returns them
                // under "data" with result code 2.
                ArrayList<String> fileList=new ArrayList<String>();
                String fileName;
                for (int i=0;i<items.size();i++){
                    PhotoItem pitem=items.get(i);
                    if (!pitem.isAddButton){
                        fileName=pitem.path;
                        fileList.add(fileName);
                    }

                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data",fileList);
                setResult(2, intent);
                finish();
                break;

            case R.id.tu_edit:
                // Decodes the photo currently in the preview at reduced size and wraps it in a new
                // TuSdkResult, so openEditor is reused with no error and no fragment.
                bitmap=decodeScaledBitmap(items.get(this.currentIndex).path);

                TuSdkResult rs = new TuSdkResult();
                rs.image=bitmap;
                openEditor(rs,null,null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tu);
        initData();
        initViews();
        bindListeners();
    }




}
