/*
 * Runnable that submits a payment for one order through OrderApi.orderPay with the chosen payType;
 * here userId comes first, both in the constructor and the call.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderDetailUpdateTask implements Runnable {

	final OrderDetialActivity	activity;
	final String				userId;
	final String				orderSn;
	final String				payType;

	OrderDetailUpdateTask(OrderDetialActivity activity, String userId,
			String orderSn, String payType) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.orderSn = orderSn;
		this.payType = payType;
	}

	@Override
	public void run() {
		OrderApi.getInstance(activity).orderPay(userId, orderSn, payType);
	}

}
