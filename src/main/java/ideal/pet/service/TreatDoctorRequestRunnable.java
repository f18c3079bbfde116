package ideal.pet.service;

/**
 * When run, forwards the stored name, value and count unchanged to consultManager.submitAnswerTwo
 * on the given TreatDoctorWeb, reading consultManager at run time.
 */
class TreatDoctorRequestRunnable implements Runnable {
	final TreatDoctorWeb treatDoctorWeb;
	final String name;
	final String value;
	final int count;

	TreatDoctorRequestRunnable(TreatDoctorWeb treatdoctorweb, String name1,
			String value1, int count1) {
		treatDoctorWeb = treatdoctorweb;
		name = name1;
		value = value1;
		count = count1;
	}

	@Override
	public void run() {
		treatDoctorWeb.consultManager.submitAnswerTwo(name, value, count);
	}
}
