/*
 * Dialog button listener that deletes the address at the activity's selectedPosition, reading both
 * the address list and the position from AddressListActivity when pressed.
 */
package ideal.pet.userInfo;

import android.content.DialogInterface;

import com.welvaNex.model2.Address;

import ideal.pet.BaseApplication;

class DeleteAddrClickListener implements DialogInterface.OnClickListener {

	final AddressListActivity	activity;

	DeleteAddrClickListener(AddressListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Address address = activity.addresses.get(activity.selectedPosition);
		// Only a non-null entry leads to a delete request, sent for the signed-in user held in
		// BaseApplication.userId.
		if (address != null) {
			activity.deleteAddress(BaseApplication.userId, address.addressId);
		}
		
	}

}
