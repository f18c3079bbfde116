/*
 * Soft-keyboard listener for the blog detail screen. When the keyboard appears it marks the emoji
 * panel closed, keeps the comment input focusable, resets the emoticon button image and hides the
 * face container, so the panel does not stay open under the keyboard.
 */
package ideal.pet.discovery.ui;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout;

class BlogDetailKeyboardListener implements KeyboardListenRelativeLayout.KeyboardListener {
    final BlogDetailActivity activity;

    BlogDetailKeyboardListener(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardShown() {
        activity.emojiPanelShown = false;
        activity.commentInput.setFocusable(true);
        activity.emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
        activity.faceContainer.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        if (!activity.emojiPanelShown) {
        }
    }
}
