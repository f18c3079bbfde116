/*
 * Redraws the message list and scrolls to its last item.
 */
package ideal.pet.chat.ui;

class RefreshMessagesRunnable implements Runnable {
	final ChatActivity activity;
	
	RefreshMessagesRunnable(ChatActivity chatActivity) {
		activity = chatActivity;
	}
	
	public void run() {
		activity.messageAdapter.notifyDataSetChanged();
		// On an empty list this selects -1.
		activity.messageList.setSelection(activity.messageList.getCount() - 1);
	}
}
