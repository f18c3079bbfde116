package ideal.pet.service;

/**
 * Fetches the consulting team for the top pager (type 65).
 */
class LoadTeamTask implements Runnable {
	final AllHistoryTreatActivity activity;

	LoadTeamTask(AllHistoryTreatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dataManager.loadDoctors();
	}
}
