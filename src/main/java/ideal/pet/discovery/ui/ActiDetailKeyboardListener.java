/*
 * Reacts to the soft keyboard on the activity's detail screen. When the keyboard appears, it
 * clears the emoji flag, makes the comment input focusable, resets the emoticons button image and
 * hides the emoticon panel.
 */
package ideal.pet.discovery.ui;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout.KeyboardListener;

class ActiDetailKeyboardListener implements KeyboardListener {
    final ActiDetailNormalActivity activity;

    ActiDetailKeyboardListener(ActiDetailNormalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardShown() {
        activity.emojiVisible = false;
        activity.commentInput.setFocusable(true);
        activity.emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);

        // No emoticons panel displayed
        activity.faceContainer.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        if (! activity.emojiVisible) {
        }
    }
}
