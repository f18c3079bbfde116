/*
 * When the soft keyboard appears, it hides the owner's emoji panel, shows the keyboard container,
 * clears the emoji flag and restores the emoji button's normal image; hiding the keyboard changes
 * nothing.
 */
package ideal.pet.discovery.ui.send.video;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout;

class KeyboardStateListener implements KeyboardListenRelativeLayout.KeyboardListener {

    final SendVideoBlogActivity owner;

    KeyboardStateListener(final SendVideoBlogActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onKeyboardShown() {

        owner.emojiContainer.setVisibility(View.GONE);
        owner.keyboardContainer.setVisibility(View.VISIBLE);

        owner.emojiVisible = false;
        owner.emojiButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);

        // Both containers are redrawn with their new visibility.
        owner.emojiContainer.invalidate();
        owner.keyboardContainer.invalidate();
    }

    @Override
    public void onKeyboardHidden() {

    }
}
