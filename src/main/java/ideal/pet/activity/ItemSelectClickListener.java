package ideal.pet.activity;

import android.content.DialogInterface;

/**
 * Confirm button of the delete prompt: deletes the long-pressed notification.
 */
class ItemSelectClickListener implements DialogInterface.OnClickListener {

	final NotificationActivity activity;

	ItemSelectClickListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteNotification(activity.selectedNotification.id);
	}
}
