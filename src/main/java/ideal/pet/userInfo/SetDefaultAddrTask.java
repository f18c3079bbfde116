package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

/**
 * Marks addressId as the default for userId in one SessionManager call. No local state changes here.
 */
class SetDefaultAddrTask implements Runnable {

	final AddressListActivity	activity;
	final String				userId;
	final int					addressId;

	SetDefaultAddrTask(AddressListActivity activity, String userId,
			int addressId) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.addressId = addressId;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).setDefaultAddress(userId, addressId);
	}

}
