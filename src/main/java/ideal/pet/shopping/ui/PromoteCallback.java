package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

import ideal.pet.api.TaskHolder;
import ideal.pet.data.BlogResponse;

/**
 * Loads the first pageSize goods on promotion for the promotion area; the reply is type 3402.
 */
class PromoteCallback implements Runnable {
	final ShoppingFragment fragment;
	final String pageNo;
	final String pageSize;

	PromoteCallback(ShoppingFragment fragment, String pageNo, String pageSize) {
		this.fragment = fragment;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		TaskHolder holder = ShopApi.getInstance().getGoodsList(null, null, null, null, null, null, null, "is_promote", pageSize, "1", null, null, false);
		fragment.onResponse(3402, holder == null ? null : new BlogResponse(holder.name));
	}
}
