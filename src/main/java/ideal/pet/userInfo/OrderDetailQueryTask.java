/*
 * Runnable that requests one order's details through OrderApi.orderInfo; the constructor takes
 * orderSn before userId, the same order that orderInfo receives them.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderDetailQueryTask implements Runnable {

	final OrderDetialActivity	activity;
	final String				orderSn;
	final String				userId;

	OrderDetailQueryTask(OrderDetialActivity activity, String orderSn,
			String userId) {
		super();
		this.activity = activity;
		this.orderSn = orderSn;
		this.userId = userId;
	}

	@Override
	public void run() {
		OrderApi.getInstance(activity).orderInfo(orderSn, userId);
	}

}
