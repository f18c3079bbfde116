package ideal.pet.service;

import ideal.pet.BaseApplication;

/**
 * Sends the question form for the chosen doctor, with the number of pictures that follow it.
 */
class SubmitQuestionRunnable implements Runnable {
	final SendQuestion activity;

	SubmitQuestionRunnable(SendQuestion activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uploader.sendTreatment(BaseApplication.userId, activity.doctorType, activity.vaccinated,
				activity.sexValue, activity.dogAge, activity.weight, activity.dogKind, activity.pastTreatment,
				activity.message, activity.imagePaths.size());
	}
}
