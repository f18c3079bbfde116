/*
 * Hides the keyboard on each touch of the conversation list, and returns false so the list still
 * scrolls and handles taps.
 */
package ideal.pet.chat.ui;

import android.view.MotionEvent;
import android.view.View;

class ConversationTouchListener implements View.OnTouchListener {
	final ChatAllHistoryActivity activity;
	
	ConversationTouchListener(ChatAllHistoryActivity chatAllHistoryActivity) {
		activity = chatAllHistoryActivity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		return false;
	}
}
