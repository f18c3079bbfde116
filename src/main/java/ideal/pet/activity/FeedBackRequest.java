/*
 * A Runnable that, when run, passes the captured feedback content, contact and extra strings to
 * the notification API's sendFeedback.
 */
package ideal.pet.activity;

import ideal.pet.api.NotificationApi;

class FeedBackRequest implements Runnable {

	final FeedBackActivity activity;
	final String content;
	final String contact;
	final String extra;
	
	FeedBackRequest(FeedBackActivity activity, String content, String contact, String extra) {
		this.activity = activity;
		this.content = content;
		this.contact = contact;
		this.extra = extra;
	}

	public void run() {
		NotificationApi.getInstance().sendFeedback(content, contact, extra);
	}

}
