/*
 * Redraws the conversation list from the adapter's current data without reloading conversations.
 */
package ideal.pet.chat.ui;

class RefreshListRunnable implements Runnable {
	final ChatAllHistoryActivity activity;
	
	RefreshListRunnable(ChatAllHistoryActivity chatAllHistoryActivity) {
		activity = chatAllHistoryActivity;
	}
	
	public void run() {
		activity.adapter.notifyDataSetChanged();
	}
}
