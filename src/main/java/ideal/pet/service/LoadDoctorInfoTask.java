package ideal.pet.service;

/**
 * Asks whether the user has an open consult (type 67).
 */
class LoadDoctorInfoTask implements Runnable {
	final AskFragment1 fragment;
	final String userId;

	LoadDoctorInfoTask(AskFragment1 fragment, String userId) {
		this.fragment = fragment;
		this.userId = userId;
	}

	@Override
	public void run() {
		fragment.dataManager.loadDoctorInfo(userId);
	}
}
