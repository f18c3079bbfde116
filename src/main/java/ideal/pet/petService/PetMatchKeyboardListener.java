/*
 * Keeps the match send screen's keyboard layout and emoji panel in step with the soft keyboard,
 * and swaps the emoticon button icon to match.
 */
package ideal.pet.petService;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout;

class PetMatchKeyboardListener implements KeyboardListenRelativeLayout.KeyboardListener {
	final PetMatchSendActivity activity;

	PetMatchKeyboardListener(final PetMatchSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKeyboardShown() {
		activity.keyBoardLayout.setVisibility(View.INVISIBLE);
		// Showing the keyboard always hides the emoji panel and clears emojiShowing.
		activity.emojiFaceContainer.setVisibility(View.GONE);
		activity.keyBoardLayout.setVisibility(View.VISIBLE);
		activity.emojiShowing = false;
		activity.emoticonButton
				.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
		activity.emojiFaceContainer.invalidate();
		activity.keyBoardLayout.invalidate();
	}

	@Override
	public void onKeyboardHidden() {
		// emojiShowing is true here only if it was set after the keyboard appeared. In that case
		// the emoji panel takes the keyboard's place. Otherwise the layout goes invisible.
		if (activity.emojiShowing) {
			activity.emojiFaceContainer.setVisibility(View.VISIBLE);
			activity.emoticonButton
					.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
			activity.emojiFaceContainer.invalidate();
			activity.keyBoardLayout.invalidate();
		} else {
			activity.keyBoardLayout.setVisibility(View.INVISIBLE);
		}
	}
}
