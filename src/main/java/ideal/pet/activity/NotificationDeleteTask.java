package ideal.pet.activity;

import ideal.pet.api.NotificationApi;

/**
 * Deletes one notification off the UI thread; the reply arrives as 4906.
 */
class NotificationDeleteTask implements Runnable {

	final NotificationActivity activity;
	final String notificationId;

	NotificationDeleteTask(NotificationActivity activity, String notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void run() {
		NotificationApi.getInstance().deleteNotification(notificationId);
	}
}
