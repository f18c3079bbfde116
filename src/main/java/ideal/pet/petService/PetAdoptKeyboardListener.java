/*
 * Keeps the adopt send screen's keyboard area and emoji panel in step with the soft keyboard, and
 * swaps the emoji button icon to match.
 */
package ideal.pet.petService;

import android.view.View;

import ideal.pet.R;
import ideal.view.KeyboardListenRelativeLayout;

class PetAdoptKeyboardListener implements KeyboardListenRelativeLayout.KeyboardListener {
	final PetAdoptSendActivity activity;

	PetAdoptKeyboardListener(final PetAdoptSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKeyboardShown() {
		// Showing the keyboard always hides the emoji panel and clears emojiShowing.
		activity.keyboardView.setVisibility(View.INVISIBLE);
		activity.emojiContainer.setVisibility(View.GONE);
		activity.keyboardView.setVisibility(View.VISIBLE);

		activity.emojiShowing = false;
		activity.emojiButton
				.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
		activity.emojiContainer.invalidate();
		activity.keyboardView.invalidate();
	}

	@Override
	public void onKeyboardHidden() {
		// emojiShowing is true here only if it was set after the keyboard appeared. In that case
		// the emoji panel takes the keyboard's place. Otherwise the area goes invisible.
		if (activity.emojiShowing) {
			activity.emojiContainer.setVisibility(View.VISIBLE);
			activity.emojiButton
					.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
			activity.emojiContainer.invalidate();
			activity.keyboardView.invalidate();
		} else {
			activity.keyboardView.setVisibility(View.INVISIBLE);
		}
	}
}
