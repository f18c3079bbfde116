/*
 * Global-layout callback that asks the owning GoodDetailFragment to recompute its layout offset
 * each time the view tree is laid out.
 */
package ideal.pet.shopping.ui;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GoodDetailFragment owner;

    LayoutReadyListener(GoodDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.updateLayoutOffset();
    }
}
