/*
 * Shows a long toast with the you_are_group hint on the listener's chat screen; the text is
 * resolved when the runnable is built.
 */
package ideal.pet.chat.ui;

import android.widget.Toast;

import ideal.pet.R;

class GroupHintRunnable implements Runnable {
	final ChatActivity.GroupRemoveListener outer;
	String hint;
	
	GroupHintRunnable(final ChatActivity.GroupRemoveListener listener) {
		outer = listener;
		hint = outer.activity.getResources().getString(R.string.you_are_group);
	}
	
	public void run() {
		Toast.makeText(outer.activity, hint, Toast.LENGTH_LONG).show();
	}
}
