/*
 * Runnable that sends the status string fixed at construction to SessionManager.updateTaskStatus
 * for BaseApplication.userId, which is read only when run executes.
 */
package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;

class NewbieTaskSubmitTask implements Runnable {
	final NewBieTaskGuideActivity	activity;
	final String					status;

	NewbieTaskSubmitTask(NewBieTaskGuideActivity activity, String status) {
		super();
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).updateTaskStatus(BaseApplication.userId, status);
	}

}
