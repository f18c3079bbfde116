package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

/**
 * Holds only userId. run issues a single SessionManager request for that user.
 */
class LoadAddrListTask implements Runnable {

	final AddressListActivity	activity;
	final String				userId;

	LoadAddrListTask(AddressListActivity activity, String userId) {
		super();
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).getAddressList(userId);
	}
}
