/*
 * Closes the chat screen with a long toast when the removed group is the one open there, found by
 * comparing its userId with groupId.
 */
package ideal.pet.chat.ui;

import android.widget.Toast;

import ideal.pet.R;

class CurrentGroupCheckRunnable implements Runnable {
	final ChatActivity.GroupRemoveListener outer;
	final String groupId;
	String hint;
	
	CurrentGroupCheckRunnable(final ChatActivity.GroupRemoveListener listener, String gid) {
		outer = listener;
		groupId = gid;
		// Hint text is read once, at construction.
		hint = outer.activity.getResources().getString(R.string.the_current_group);
	}
	
	public void run() {
		if(outer.activity.userId.equals(groupId)) {
			Toast.makeText(outer.activity, hint, Toast.LENGTH_LONG).show();
			outer.activity.finish();
		}
	}
}
