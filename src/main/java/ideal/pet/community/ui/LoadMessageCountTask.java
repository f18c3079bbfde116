/*
 * Reads the newest stored post and the unread count from PetInfoStore on a worker thread. It then
 * posts an UpdateUnreadTask to the activity's handler to display them.
 */
package ideal.pet.community.ui;

import ideal.pet.api.PetInfoStore;
import ideal.pet.community.model.CommunityMessageInfo;

class LoadMessageCountTask implements Runnable {
	final MesssageActivity activity;

	LoadMessageCountTask(MesssageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CommunityMessageInfo lastPost =
				PetInfoStore.getInstance(activity).getLatestPost();
		final int unreadCount = PetInfoStore.getInstance(activity)
				.getCount();
		// With no stored post nothing is posted, so the tip text and the badge keep their previous
		// state even if the count changed.
		if (lastPost != null) {
			//Update tip text and unread count
			activity.handler.post(new UpdateUnreadTask(this, lastPost, unreadCount));
		}
	}
}
