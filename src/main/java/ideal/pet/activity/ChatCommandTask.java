package ideal.pet.activity;

import com.easemob.EMNotifierEvent;

/**
 * Runs on the UI thread for a chat command message: ChatHelper has already stored it, so the
 * personal tab's unread dot is refreshed.
 */
class ChatCommandTask implements Runnable {

	final MainActivity activity;
	final EMNotifierEvent event;

	ChatCommandTask(MainActivity activity, EMNotifierEvent event) {
		this.activity = activity;
		this.event = event;
	}

	@Override
	public void run() {
		activity.refreshUnreadBadge();
	}
}
