package ideal.pet.service;

/**
 * Asks whether the user has an open consult (type 67).
 */
class LoadDoctorInfoTask implements Runnable {
	final AskFragment fragment;
	final String userId;

	LoadDoctorInfoTask(AskFragment fragment, String userId) {
		this.fragment = fragment;
		this.userId = userId;
	}

	@Override
	public void run() {
		fragment.dataManager.loadDoctorInfo(userId);
	}
}
