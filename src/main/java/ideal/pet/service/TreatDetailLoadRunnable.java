/*
 * Task that passes its captured key to the activity's treatManager.fetchTreatingNewAgain when run.
 */
package ideal.pet.service;

class TreatDetailLoadRunnable implements Runnable {
	final TreatDetailActivity activity;
	final String key;

	TreatDetailLoadRunnable(TreatDetailActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void run() {
		activity.treatManager.fetchTreatingNewAgain(key);
	}
}
