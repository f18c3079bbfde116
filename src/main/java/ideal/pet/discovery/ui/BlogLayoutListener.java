/*
 * One-shot layout listener that places a guide over a target view. On the first global layout it
 * unregisters itself, then reads the view's screen position and measured size. It builds an
 * AppConstants entry from them, the guide drawables and GUIDE_MODE, queues it in the container's
 * loadingDialog and shows the next queued guide.
 */
package ideal.pet.discovery.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import ideal.pet.R;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.model.AppConstants;

class BlogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlogContainerFragment container;
    final View guideTarget;

    BlogLayoutListener(BlogContainerFragment container, View guideTarget) {
        this.container = container;
        this.guideTarget = guideTarget;
    }

    @Override
    public void onGlobalLayout() {
        // The newer removal method is used when DeviceInfo.hasJellyBean() is true and the older
        // name otherwise. Removing first keeps later layouts from queuing duplicate guides.
        if(DeviceInfo.hasJellyBean()){
            guideTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }else{
            guideTarget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        int[] loc = new int[2];
        guideTarget.getLocationOnScreen(loc);
        AppConstants appConstants = new AppConstants(loc[0], loc[1], guideTarget.getMeasuredWidth(), guideTarget.getMeasuredHeight(),
                R.drawable.guide_bg_focus, R.drawable.guide_new_blog, AppConstants.GUIDE_MODE, false);
        // loadingDialog must already exist; BlogContainerFragment creates it in onCreate.
        container.loadingDialog.enqueue(appConstants);
        container.loadingDialog.showNext();
    }
}
