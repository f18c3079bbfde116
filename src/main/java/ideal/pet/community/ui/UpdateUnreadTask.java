package ideal.pet.community.ui;

import android.view.View;

import ideal.pet.community.model.CommunityMessageInfo;

/**
 * Runs via activity.handler. A space goes between fromName and userName, as in the notices list:
 * "A", "B" and "hi" give "A B:hi". The badge is hidden when the count is 0 or less.
 */
class UpdateUnreadTask implements Runnable {
	final LoadMessageCountTask parent;
	final CommunityMessageInfo item;
	final int unreadCount;

	UpdateUnreadTask(LoadMessageCountTask parent, CommunityMessageInfo item, int unreadCount) {
		this.parent = parent;
		this.item = item;
		this.unreadCount = unreadCount;
	}

	@Override
	public void run() {
		parent.activity.answerTipText.setText(item.fromName + " " + item.userName + ":" +  item
				.fromInfo);
		if (unreadCount > 0) {
			parent.activity.answerNewsText.setVisibility(View.VISIBLE);
			parent.activity.answerNewsText.setText("" + unreadCount);
		} else {
			parent.activity.answerNewsText.setVisibility(View.GONE);
		}
	}
}
