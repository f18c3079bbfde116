package ideal.pet.userInfo;

import com.welvaNex.SessionManager;

/**
 * Snapshot of a new address, sent in one SessionManager.addAddress call when run. All values are fixed at
 * construction, so later edits to the form do not reach the request.
 */
class AddAddrTask implements Runnable {

	final AddAddrActivity	activity;
	final String			userId;
	final String			consignee;
	final String			mobile;
	final int				provinceId;
	final int				cityId;
	final int				districtId;
	final String			street;
	final String			zipCode;
	final String			email;
	final String			remark;

	AddAddrTask(AddAddrActivity activity, String userId, String consignee,
			String mobile, int provinceId, int cityId, int districtId,
			String street, String zipCode, String email, String remark) {
		super();
		this.activity = activity;
		this.userId = userId;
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
		SessionManager.getInstance(activity).addAddress(userId, consignee, mobile, provinceId, cityId, districtId,
				street, zipCode, email, remark);

	}

}
