package ideal.pet.shopping.ui;

import ideal.pet.api.ApiClient;
import ideal.pet.api.TaskHolder;
import ideal.pet.data.BlogResponse;

/**
 * Loads the shop home's recommendations, the banners of the home reply ("adinfo"); the reply is
 * type 3405, as for BannerCallback.
 */
class RecommendCallback implements Runnable {
	final ShoppingFragment fragment;

	RecommendCallback(ShoppingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		TaskHolder holder = ApiClient.getInstance().getHomeInfo(1, 10);
		fragment.onResponse(3405, holder == null ? null : new BlogResponse(holder.name));
	}
}
