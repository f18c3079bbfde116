/*
 * Runnable that fetches one page of the user's orders through OrderApi.orderList, filtered by
 * status and keyword; pageIndex and pageCount pass through unchanged, so OrderApi decides their
 * range and meaning.
 */
package ideal.pet.userInfo;

import com.welvaNex.OrderApi;

class OrderListQueryTask implements Runnable {

	final OrderListActivity	activity;
	final String			userId;
	final String			status;
	final String			keyword;
	final int				pageIndex;
	final int				pageCount;

	OrderListQueryTask(OrderListActivity activity, String userId,
			String status, String keyword, int pageIndex, int pageCount) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.status = status;
		this.keyword = keyword;
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
	}

	@Override
	public void run() {
		OrderApi.getInstance(activity).orderList(userId, status, keyword, pageIndex, pageCount);
	}
}
