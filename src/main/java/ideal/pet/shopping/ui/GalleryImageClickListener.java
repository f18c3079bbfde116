/*
 * Opens PicDetailActivity when a gallery photo is tapped, passing the pager's whole photo list and
 * the tapped index, so the detail screen starts at that picture and can page through the rest.
 */
package ideal.pet.shopping.ui;

import android.content.Intent;
import android.view.View;

import ideal.pet.activity.PicDetailActivity;

class GalleryImageClickListener implements View.OnClickListener {
    final GoodDetailFragment.PhotoPagerAdapter holder;
    final int position;

    GalleryImageClickListener(GoodDetailFragment.PhotoPagerAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.holder.fragment.hostActivity, PicDetailActivity.class);
        // Mode 2 and enableDownload are passed as given for the detail screen to read.
        intent.putExtra("mode", 2);
        intent.putExtra("GoodGalleryList", this.holder.photos);
        intent.putExtra("enableDownload", true);
        intent.putExtra("picindex", this.position);
        this.holder.fragment.startActivity(intent);
    }
}
