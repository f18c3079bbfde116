/*
 * Touch handler for the chat screen that hides the keyboard and collapses the extra panels, hiding
 * the more, face and button containers and showing the normal emoticon icon instead of the checked
 * one.
 */
package ideal.pet.chat.ui;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardTouchListener implements View.OnTouchListener {
	final ChatActivity activity;
	
	HideKeyboardTouchListener(ChatActivity chatActivity) {
		activity = chatActivity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		activity.moreContainer.setVisibility(View.GONE);
		activity.emoticonsNormal.setVisibility(View.VISIBLE);
		activity.emoticonsChecked.setVisibility(View.INVISIBLE);
		activity.faceContainer.setVisibility(View.GONE);
		activity.buttonContainer.setVisibility(View.GONE);
		// False lets the touched view still process the event.
		return false;
	}
}
