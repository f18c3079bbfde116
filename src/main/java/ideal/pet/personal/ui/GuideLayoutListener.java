/*
 * Waits for layout passes until the bonus add menu view exists, then stops listening and queues
 * one guide dialog that highlights that view's area inside its padding, shown at once through a
 * new GuideDialogManager.
 */
package ideal.pet.personal.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import ideal.pet.R;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.model.AppConstants;
import ideal.view.guide.GuideDialogManager;

class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final UserBonusActivity activity;

    GuideLayoutListener(UserBonusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View businessView = activity.findViewById(R.id.menu_bonus_add);

        // While the menu view is not yet present, findViewById returns null and the listener stays
        // registered to try again on the next layout pass.
        if (null != businessView) {
            // removeOnGlobalLayoutListener only exists from API 16, so older versions use
            // removeGlobalOnLayoutListener; removing the listener first keeps later layout passes
            // from queuing the guide again.
            if (DeviceInfo.hasJellyBean()) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            int[] location = new int[2];
            businessView.getLocationOnScreen(location);
            // The highlight starts at the view's screen position plus its left and top padding;
            // for a view 100 px wide with 10 px padding on each side, both size arguments come out
            // as 80.
            AppConstants guide = new AppConstants(location[0] + businessView.getPaddingLeft(), location[1] + businessView.getPaddingTop(),
                    businessView.getMeasuredWidth() - businessView.getPaddingLeft() - businessView.getPaddingRight(),
                    businessView.getMeasuredWidth() - businessView.getPaddingLeft() - businessView.getPaddingRight(),
                    R.drawable.guide_bg_focus, R.drawable.guide_add_bouns, AppConstants.GUIDE_TYPE);
            GuideDialogManager dialogManager = new GuideDialogManager(activity);
            dialogManager.enqueue(guide);
            dialogManager.showNext();
        }
    }
}
