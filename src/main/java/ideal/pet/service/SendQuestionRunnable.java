/*
 * Task that captures a title, content and type and passes them to the activity's
 * uploader.submitAnswerFour when run.
 */
package ideal.pet.service;

class SendQuestionRunnable implements Runnable {
	final SendQuestion activity;
	final String title;
	final String content;
	final int type;

	SendQuestionRunnable(SendQuestion activity, String title, String content,
			int type) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public void run() {
		activity.uploader.submitAnswerFour(title, content, type);
	}
}
