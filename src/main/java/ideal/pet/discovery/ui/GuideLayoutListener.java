/*
 * Waits for a grid's layout to place its fourth item, then shows a one-time sign-in guide over it.
 * Each layout pass checks that item. Once it has positive screen coordinates, the listener removes
 * itself, builds a guide bubble matching the item's position and size, queues it on the parent
 * container's guide manager and records in preferences that the guide was shown.
 */
package ideal.pet.discovery.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import ideal.pet.R;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.model.AppConstants;
import ideal.util.PreferencesHelper;
import ideal.view.guide.GuideDialogManager;

// OnGlobalLayoutListener implementation
class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlogFragment owner;
    final View gridView;

    GuideLayoutListener(BlogFragment owner, View v) {
        this.owner = owner;
        gridView = v;
    }

    @Override
    public void onGlobalLayout() {
        int[] location = new int[2];

        // The stored View must be a GridView, and index 3 is its fourth child. Until that child
        // exists and has been placed, nothing happens and the next layout pass tries again.
        View locationView = ((GridView) gridView).getChildAt(3);
        if (locationView != null) {
            locationView.getLocationOnScreen(location);
            if ((location[0] > 0) && (location[1] > 0)) {
                // Only needed once the item has been laid out
                if (DeviceInfo.hasJellyBean()) {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
                    // releases use the deprecated name.
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Sign-in guide highlighting the fourth grid item
                AppConstants msgBubble =
                    new AppConstants(location[0], location[1], locationView.getMeasuredWidth(),
                    locationView.getMeasuredHeight(), R.drawable.guide_bg_focus,
                    R.drawable.guide_signin, AppConstants.DEFAULT_STYLE, false);
                if (owner.getParentFragment() instanceof BlogContainerFragment) {
                    GuideDialogManager msgManager =
                        ((BlogContainerFragment) owner.getParentFragment()).getLoadingDialog();
                    if (msgManager != null) {
                        msgManager.enqueue(msgBubble);
                        msgManager.showNext();
                        PreferencesHelper.putBoolean(owner.activity, "newbie_guide_signin", true);
                    }
                }
            }
        }
    }
}
