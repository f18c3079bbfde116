package ideal.pet.service;

/**
 * When run, passes the stored question to fetchTreatingNew on TreatDoctorWeb's consultManager,
 * which is read at run time.
 */
class TreatDoctorQuestionRunnable implements Runnable {
	final TreatDoctorWeb treatDoctorWeb;
	final String question;

	TreatDoctorQuestionRunnable(TreatDoctorWeb treatdoctorweb,
			String question1) {
		treatDoctorWeb = treatdoctorweb;
		question = question1;
	}

	@Override
	public void run() {
		treatDoctorWeb.consultManager.fetchTreatingNew(question);
	}
}
