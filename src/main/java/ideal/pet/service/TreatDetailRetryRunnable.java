package ideal.pet.service;

/**
 * Issues the same submitAnswerThree call as TreatDetailSendRunnable, using its own captured title,
 * content and type.
 */
class TreatDetailRetryRunnable implements Runnable {
	final TreatDetailActivity activity;
	final String title;
	final String content;
	final int type;

	TreatDetailRetryRunnable(TreatDetailActivity activity, String title,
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
