/*
 * Runnable that forwards one user action on an order from the detail screen to
 * OrderApi.sendUserAction; the activity only supplies the context for OrderApi.getInstance.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderDetailActionTask implements Runnable {

	final OrderDetialActivity	activity;
	final String				userId;
	final String				orderSn;
	final String				action;

	OrderDetailActionTask(OrderDetialActivity activity, String userId,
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
