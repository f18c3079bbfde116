package ideal.pet.shopping.ui;

import com.welvaNex.ShopApi;

import ideal.pet.api.TaskHolder;
import ideal.pet.data.BlogResponse;

/**
 * Loads the goods list, whose "brand_list" holds the shop's brands; the reply is type 3407.
 */
class BrandCallback implements Runnable {
	final ShoppingFragment fragment;

	BrandCallback(ShoppingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		TaskHolder holder = ShopApi.getInstance().getGoodsList(null, null, null, null, null, null, null, null, null, "1", null, null, false);
		fragment.onResponse(3407, holder == null ? null : new BlogResponse(holder.name));
	}
}
