package ideal.pet.service;

import ideal.pet.BaseApplication;

/**
 * Deletes one treatment from BaseApplication.userId's history through the activity's
 * dataManager.
 */
class HistoryDeleteRunnable implements Runnable {
	final HistroyTreatActivtiy activity;
	final String treatId;

	HistoryDeleteRunnable(HistroyTreatActivtiy activity, String treatId) {
		this.activity = activity;
		this.treatId = treatId;
	}

	public void run() {
		activity.dataManager.deleteTreatment(BaseApplication.userId, treatId);
	}
}
