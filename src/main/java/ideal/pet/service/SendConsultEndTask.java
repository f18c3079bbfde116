package ideal.pet.service;

/**
 * Ends a consult with a conclusion and a status (type 66).
 */
class SendConsultEndTask implements Runnable {
	final AskFragment fragment;
	final String questionId;
	final String content;
	final int status;

	SendConsultEndTask(AskFragment fragment, String questionId, String content, int status) {
		this.fragment = fragment;
		this.questionId = questionId;
		this.content = content;
		this.status = status;
	}

	@Override
	public void run() {
		fragment.dataManager.endConsult(questionId, content, status);
	}
}
