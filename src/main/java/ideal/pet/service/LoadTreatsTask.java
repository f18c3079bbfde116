package ideal.pet.service;

/**
 * Fetches a page of 15 consults from the activity's offset (type 60).
 */
class LoadTreatsTask implements Runnable {
	final AllHistoryTreatActivity activity;

	LoadTreatsTask(AllHistoryTreatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dataManager.loadHistoryTreats(activity.offset, 15);
	}
}
