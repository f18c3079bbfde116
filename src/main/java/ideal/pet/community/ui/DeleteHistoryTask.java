/*
 * Worker that deletes notice history from PetInfoStore and reports the outcome as a message to the
 * fragment's handler. The handler then updates the list on its own thread.
 */
package ideal.pet.community.ui;

import android.os.Message;

import ideal.pet.api.PetInfoStore;
import ideal.pet.community.api.WorkerThread;

class DeleteHistoryTask extends WorkerThread<Integer> {
	final NotiHistoryFragment fragment;
	DeleteHistoryTask(NotiHistoryFragment fragment, Integer pos) {
		super(pos);
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int pos = getData();
		//From PetInfoStore
		boolean ret = false;
		// A pos of -1 clears the whole store. Any other value is an index into fragment.items, and
		// that item's createdAt is used as the store key.
		if (-1 == pos) {
			ret = PetInfoStore.getInstance(fragment.getActivity()).clearCache();
		} else {
			ret = PetInfoStore.getInstance(fragment.getActivity()).removeByKey
					(fragment.items.get(pos).createdAt);
		}
		if (ret) {
			Message msg = fragment.handler.obtainMessage();
			msg.what = NotiHistoryFragment.DELETE_NOTI_LIST_SUCCESS;
			// arg1 carries the same position, so the handler clears everything for -1 or removes
			// just that index.
			msg.arg1 = getData();
			fragment.handler.sendMessage(msg);
		} else {
			fragment.handler.sendEmptyMessage(NotiHistoryFragment.DELETE_NOTI_LIST_FAILED);
		}
	}
}
