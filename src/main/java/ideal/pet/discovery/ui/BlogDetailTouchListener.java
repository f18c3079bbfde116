/*
 * Touch listener that closes the emoticon panel whenever the bottom layout is visible, then
 * returns false so the touched view still handles the event.
 */
package ideal.pet.discovery.ui;

import android.view.MotionEvent;
import android.view.View;

class BlogDetailTouchListener implements View.OnTouchListener {
    final BlogDetailActivity activity;

    BlogDetailTouchListener(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.bottomLayout.getVisibility() == View.VISIBLE) {
            activity.hideEmoticonPanel();
        }
        return false;
    }
}
