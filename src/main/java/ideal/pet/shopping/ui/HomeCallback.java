/*
 * Always ends with one onResponse(3401, ...) call. A missing reply, a null body or a body without
 * a "Category" object all pass null.
 */
package ideal.pet.shopping.ui;

import org.json.JSONException;
import org.json.JSONObject;

import ideal.pet.api.ApiClient;
import ideal.pet.api.TaskHolder;
import ideal.pet.data.BlogResponse;

/**
 * Loads the shop home's categories (the home reply's "Category"); the reply is type 3401.
 */
class HomeCallback implements Runnable {
	final ShoppingFragment fragment;

	HomeCallback(ShoppingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		TaskHolder holder = ApiClient.getInstance().getHomeInfo(1, 10);
		String categories = null;
		if (holder != null && holder.name != null) {
			try {
				// Only the Category object's JSON text is kept; the rest of the home reply is
				// dropped here.
				categories = new JSONObject(holder.name).getJSONObject("Category").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		fragment.onResponse(3401, categories == null ? null : new BlogResponse(categories));
	}
}
