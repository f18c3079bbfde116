/*
 * Task that calls loadLevels on the activity's shopSession when run.
 */
package ideal.pet.service;

class TreatArticleRunnable implements Runnable {
	final TreatArticleActivity activity;

	TreatArticleRunnable(TreatArticleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.shopSession.loadLevels();
	}
}
