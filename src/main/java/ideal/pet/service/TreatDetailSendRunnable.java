package ideal.pet.service;

/**
 * Holds title, content and type so treatManager.submitAnswerThree can be run as a task.
 */
class TreatDetailSendRunnable implements Runnable {
	final TreatDetailActivity activity;
	final String title;
	final String content;
	final int type;

	TreatDetailSendRunnable(TreatDetailActivity activity, String title,
			String content, int type) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public void run() {
		activity.treatManager.submitAnswerThree(title, content, type);
	}
}
