/*
 * Reads the cached notice posts from PetInfoStore, passing the fragment's editMode flag to
 * getPosts, and sends the result to the fragment's handler for display.
 */
package ideal.pet.community.ui;

import android.os.Message;

import ideal.pet.api.PetInfoStore;
import ideal.pet.community.model.CommunityMessageInfo;

import java.util.List;

class LoadNotiHistoryTask implements Runnable {
	final NotiHistoryFragment fragment;

	LoadNotiHistoryTask(NotiHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		//Read record caches saved by PetInfoStore

		List<CommunityMessageInfo> caches =
				PetInfoStore.getInstance(fragment.getActivity()).getPosts(fragment.editMode);
		// A null list becomes LOAD_NOTI_LIST_FAILED. An empty list still counts as a success and
		// empties the shown list.
		if (caches != null) {
			Message msg = fragment.handler.obtainMessage();
			msg.what = NotiHistoryFragment.LOAD_NOTI_LIST_SUCCESS;
			msg.obj = caches;
			fragment.handler.sendMessage(msg);
		} else {
			fragment.handler.sendEmptyMessage(NotiHistoryFragment.LOAD_NOTI_LIST_FAILED);
		}
	}
}
