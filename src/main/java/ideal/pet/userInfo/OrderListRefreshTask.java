/*
 * Runnable started from the order list screen whose run sends OrderApi.orderPay with userId,
 * orderSn and payType, the same request OrderDetailUpdateTask makes; it reloads no list itself.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderListRefreshTask implements Runnable {
	final OrderListActivity	activity;
	final String			userId;
	final String			orderSn;
	final String			payType;

	OrderListRefreshTask(OrderListActivity activity, String userId,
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
