package ideal.pet.activity;

import ideal.pet.api.NotificationApi;

/**
 * Marks one notification read off the UI thread; the reply arrives as 4905.
 */
class NotificationReadTask implements Runnable {

	final NotificationActivity activity;
	final String notificationId;

	NotificationReadTask(NotificationActivity activity, String notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void run() {
		NotificationApi.getInstance().markNotificationRead(notificationId);
	}
}
