/*
 * Runnable that deletes one record, by the key given, from the PetInfoStore of the fragment's
 * activity. Nothing is sent back to the fragment's handler.
 */
package ideal.pet.community.ui;

import ideal.pet.api.PetInfoStore;

class DeleteByIdTask implements Runnable {
	final NotiHistoryFragment fragment;
	final String key;

	DeleteByIdTask(NotiHistoryFragment fragment, String key) {
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public void run() {
		//From PetInfoStore
		PetInfoStore.getInstance(fragment.getActivity())
				.deleteRecord(key);
	}
}
