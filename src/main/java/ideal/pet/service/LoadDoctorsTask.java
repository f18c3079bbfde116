package ideal.pet.service;

/**
 * Fetches the consulting team for the doctor carousel (type 65).
 */
class LoadDoctorsTask implements Runnable {
	final AskFragment fragment;

	LoadDoctorsTask(AskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.dataManager.loadDoctors();
	}
}
