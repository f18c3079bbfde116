/*
 * Runnable that asks SessionManager for the task status of the user in BaseApplication.userId,
 * read when run executes, not at construction.
 */
package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;

class NewbieTaskReportTask implements Runnable {
	final NewBieTaskGuideActivity	activity;

	NewbieTaskReportTask(NewBieTaskGuideActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).checkTaskStatus(BaseApplication.userId);
	}
}
