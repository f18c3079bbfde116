/*
 * Task that fetches BaseApplication.userId's treatment list through dataManager, passing the
 * activity's current offset and the fixed value 15.
 */
package ideal.pet.service;

import ideal.pet.BaseApplication;

class HistoryLoadRunnable implements Runnable {
	final HistroyTreatActivtiy activity;

	HistoryLoadRunnable(HistroyTreatActivtiy activity) {
		this.activity = activity;
	}

	public void run() {
		activity.dataManager.fetchTreatmentList(BaseApplication.userId, activity.offset, 15);
	}
}
