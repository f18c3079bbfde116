package ideal.pet.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Swaps the more button for the send button while the input holds text, and back when it is
 * emptied.
 */
class InputTextWatcher implements TextWatcher {
	final ChatActivity activity;

	InputTextWatcher(ChatActivity chatActivity) {
		activity = chatActivity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			activity.moreButton.setVisibility(View.GONE);
			activity.sendButton.setVisibility(View.VISIBLE);
		} else {
			activity.moreButton.setVisibility(View.VISIBLE);
			activity.sendButton.setVisibility(View.GONE);
		}
	}

	public void afterTextChanged(Editable s) {
	}
}
