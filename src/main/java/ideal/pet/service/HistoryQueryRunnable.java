package ideal.pet.service;

import ideal.pet.BaseApplication;

/**
 * Deletes one treatment from BaseApplication.userId's history through the activity's
 * dataManager.
 */
class HistoryQueryRunnable implements Runnable {
	final HistroyTreatActivtiy activity;
	final String keyword;

	HistoryQueryRunnable(HistroyTreatActivtiy activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	public void run() {
		activity.dataManager.deleteTreatment(BaseApplication.userId, keyword);
	}
}
