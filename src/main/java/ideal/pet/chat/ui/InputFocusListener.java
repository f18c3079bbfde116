/*
 * Switches the input bar background between its active and normal drawables as the text field
 * gains or loses focus.
 */
package ideal.pet.chat.ui;

import android.view.View;

import ideal.pet.R;

class InputFocusListener implements View.OnFocusChangeListener {
	final ChatActivity activity;
	
	InputFocusListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			activity.editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
		} else {
			activity.editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		}
	}
}
