/*
 * Click handler for the input field that marks the bar active, collapses the more, face and button
 * panels and restores the normal emoticon icon; unlike the touch listener it leaves the keyboard
 * alone.
 */
package ideal.pet.chat.ui;

import android.view.View;

import ideal.pet.R;

class ResetInputBarListener implements View.OnClickListener {
	final ChatActivity activity;
	
	ResetInputBarListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}
	
	public void onClick(View v) {
		activity.editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
		activity.moreContainer.setVisibility(View.GONE);
		activity.emoticonsNormal.setVisibility(View.VISIBLE);
		activity.emoticonsChecked.setVisibility(View.INVISIBLE);
		activity.faceContainer.setVisibility(View.GONE);
		activity.buttonContainer.setVisibility(View.GONE);
	}
}
