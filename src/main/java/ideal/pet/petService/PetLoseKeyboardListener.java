/*
 * Keeps the lose send screen's keyboard panel and emoji panel in step with the soft keyboard, and
 * swaps the emoticon button icon to match.
 */
package ideal.pet.petService;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout;

class PetLoseKeyboardListener implements KeyboardListenRelativeLayout.KeyboardListener {
	final PetLoseSendActivity activity;

	PetLoseKeyboardListener(final PetLoseSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKeyboardShown() {
		activity.keyboardPanel.setVisibility(View.INVISIBLE);
		// Showing the keyboard always hides the emoji panel and clears emojiVisible.
		activity.emojiPanelView.setVisibility(View.GONE);
		activity.keyboardPanel.setVisibility(View.VISIBLE);
		activity.emojiVisible = false;
		activity.emoticonButton
				.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
		activity.emojiPanelView.invalidate();
		activity.keyboardPanel.invalidate();
	}

	@Override
	public void onKeyboardHidden() {
		// emojiVisible is true here only if it was set after the keyboard appeared. In that case
		// the emoji panel takes the keyboard's place. Otherwise the panel goes invisible.
		if (activity.emojiVisible) {
			activity.emojiPanelView.setVisibility(View.VISIBLE);
			activity.emoticonButton
					.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
			activity.emojiPanelView.invalidate();
			activity.keyboardPanel.invalidate();
		} else {
			activity.keyboardPanel.setVisibility(View.INVISIBLE);
		}
	}
}
