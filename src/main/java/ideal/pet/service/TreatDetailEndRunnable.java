package ideal.pet.service;

/**
 * Holds title, content and type for treatManager.submitAnswerFive so it can run as a task.
 */
class TreatDetailEndRunnable implements Runnable {
	final TreatDetailActivity activity;
	final String title;
	final String content;
	final int type;

	TreatDetailEndRunnable(TreatDetailActivity activity, String title,
			String content, int type) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public void run() {
		activity.treatManager.submitAnswerFive(title, content, type);
	}
}
