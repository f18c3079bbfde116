/*
 * Runnable that sends a full edit of one saved address through SessionManager.editAddress,
 * replacing consignee, contact details, region ids, street, zip code, email and remark in a single
 * call.
 */
package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

class UpdateAddrTask implements Runnable {

	final AddAddrActivity	activity;
	final String			userId;
	final int				addressId;
	final String			consignee;
	final String			mobile;
	final int				provinceId;
	final int				cityId;
	final int				districtId;
	final String			street;
	final String			zipCode;
	final String			email;
	final String			remark;

	/**
	 * Takes the same values as AddAddrTask plus addressId after userId, which picks the address to
	 * edit; all are held in final fields, so the request uses the values passed here.
	 */
	UpdateAddrTask(AddAddrActivity activity, String userId, int addressId,
			String consignee, String mobile, int provinceId, int cityId,
			int districtId, String street, String zipCode, String email,
			String remark) {

		super();
		this.activity = activity;
		this.userId = userId;
		this.addressId = addressId;
		this.consignee = consignee;
		this.mobile = mobile;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.districtId = districtId;
		this.street = street;
		this.zipCode = zipCode;
		this.email = email;
		this.remark = remark;
	}

	@Override
	public void run() {
		// Arguments are passed in constructor order; provinceId, cityId and districtId are all
		// ints, so swapping two of them still compiles.
		SessionManager.getInstance(activity).editAddress(userId, addressId, consignee, mobile, provinceId, cityId, 
				districtId,street, zipCode,email, remark);
	}

}
