package ideal.pet.service;

/**
 * Fetches a page of answered consults from the fragment's offset (type 63).
 */
class FetchTask implements Runnable {
	final TreatFragment fragment;

	FetchTask(TreatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.articleManager.loadArticles(fragment.offset, 40);
	}
}
