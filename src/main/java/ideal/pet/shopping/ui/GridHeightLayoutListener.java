/*
 * Sizes the related-goods pager to the height of a grid once that grid has been laid out, because
 * the grid's height is only known after layout.
 */
package ideal.pet.shopping.ui;

import android.view.ViewTreeObserver;

import ideal.pet.async.task.DeviceInfo;
import ideal.view.MyGridView;

class GridHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GoodDetailFragment.RelatedPagerAdapter holder;
    final MyGridView grid;

    GridHeightLayoutListener(GoodDetailFragment.RelatedPagerAdapter holder, MyGridView myGridView) {
        this.holder = holder;
        this.grid = myGridView;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs only once; removeOnGlobalLayoutListener exists from API
        // 16, and older systems use the earlier method name.
        if (DeviceInfo.hasJellyBean()) {
            this.grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Only the pager's layout params are changed, so the new height applies on the pager's
        // next layout pass.
        this.holder.fragment.relatedPager.getLayoutParams().height = this.grid.getHeight();
    }
}
