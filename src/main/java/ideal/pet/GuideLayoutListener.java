/*
 * Layout listener that places a guide overlay on a target view once that view has been laid out.
 * It unregisters itself right away, so it runs once. It then computes the view's content rectangle
 * on screen and passes it to a fresh GuideDialogManager.
 */
package ideal.pet;

import android.view.View;
import android.view.ViewTreeObserver;

import ideal.pet.async.task.DeviceInfo;
import ideal.pet.model.AppConstants;
import ideal.view.guide.GuideDialogManager;

class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    GuideLayoutListener(final DialogActivity activity, final View view, final int offsetX, final int offsetY){
        this.activity = activity;
        this.targetView = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    final DialogActivity activity;
    final View targetView;
    final int offsetX;
    final int offsetY;

    @Override
    public void onGlobalLayout() {
        // Removing the listener first keeps later layout passes from showing the guide again.
        // Devices before Jelly Bean only have the older removal method.
        if(DeviceInfo.hasJellyBean()){
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }else{
            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // Gives the content area without padding. For example, a 300×80 view at (100,200) with
        // 10px padding on every side yields (110,210) with size 280×60, along with the focus
        // drawable and the offsets.
        AppConstants bean = new AppConstants(location[0] + targetView.getPaddingLeft(), location[1] + targetView.getPaddingTop(),
                targetView.getMeasuredWidth() - targetView.getPaddingLeft() - targetView.getPaddingRight(), targetView.getHeight() - targetView.getPaddingTop() - targetView.getPaddingBottom(), R.drawable.guide_bg_focus, offsetX, offsetY);
        // A new manager is created on each call, so it only ever holds this one guide.
        final GuideDialogManager manager = new GuideDialogManager(activity);
        manager.enqueue(bean);
        manager.showNext();
    }
}
