/*
 * Runnable from the order list screen that sends one user action on an order through
 * OrderApi.sendUserAction, the same call OrderDetailActionTask makes with an OrderListActivity.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderListActionTask implements Runnable {
	final OrderListActivity	activity;
	final String			userId;
	final String			orderSn;
	final String			action;
	
	OrderListActionTask(OrderListActivity activity, String userId,
			String orderSn, String action) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.orderSn = orderSn;
		this.action = action;
	}


	@Override
	public void run() {
		OrderApi.getInstance(activity).sendUserAction(userId, orderSn, action);
		
	}

}
