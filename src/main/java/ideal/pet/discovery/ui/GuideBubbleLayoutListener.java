/*
 * Waits for the first layout pass of a view in BlogPersonalActivity, then queues and shows one
 * guide bubble. The bubble is placed from that view's on-screen location and measured size.
 */
package ideal.pet.discovery.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import ideal.pet.R;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.model.AppConstants;
import ideal.view.guide.GuideDialogManager;

class GuideBubbleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final BlogPersonalActivity activity;
    private final View view;

    GuideBubbleLayoutListener(BlogPersonalActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so the guide is shown only once.
        // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older devices use the
        // deprecated name.
        if (DeviceInfo.hasJellyBean()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(
                    this);
        }
        int location[] = new int[2];
        view.getLocationOnScreen(location);

        // The second argument is the view's bottom edge on screen. For example, a top of 300 plus
        // a height of 80 gives 380.
        AppConstants item = new AppConstants(location[0], location[1] + view.getMeasuredHeight(),
                view.getMeasuredWidth(), view.getMeasuredHeight(), 0,
                R.drawable.guide_update_background, AppConstants.MODE_NORMAL,
                false);
        item.type = AppConstants.TYPE_CENTER;

        GuideDialogManager mDialogManager = new GuideDialogManager(
                activity);
        mDialogManager.enqueue(item);
        mDialogManager.showNext();
    }
}
