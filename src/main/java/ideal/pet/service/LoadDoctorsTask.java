package ideal.pet.service;

/**
 * Fetches the consulting team for the doctor carousel (type 65).
 */
class LoadDoctorsTask implements Runnable {
	final AskFragment1 fragment;

	LoadDoctorsTask(AskFragment1 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dataManager.loadDoctors();
	}
}
