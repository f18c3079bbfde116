package ideal.pet.activity;

import ideal.pet.BaseApplication;
import ideal.pet.api.NotificationApi;

/**
 * Loads the activity's current page of notifications off the UI thread; the reply arrives as 4904.
 */
class NotificationLoader implements Runnable {

	final NotificationActivity activity;

	NotificationLoader(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NotificationApi.getInstance().fetchNotifications(BaseApplication.userId, activity.page, activity.pageSize);
	}
}
