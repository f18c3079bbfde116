package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

/**
 * Holds userId and addressId. run issues one SessionManager request naming that address.
 */
class DeleteAddrTask implements Runnable {

	final AddressListActivity	activity;
	final String				userId;
	final int					addressId;

	DeleteAddrTask(AddressListActivity activity, String userId, int addressId) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.addressId = addressId;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).deleteAddress(userId, addressId);
	}

}
