/*
 * Holds the fragment and its host only weakly, so pending messages do not keep them alive. Every
 * message is dropped once either is gone, the host is no longer added or the scroll view is null.
 * Cases 1002 to 1005 update the fragment's lists and adapters, then share a tail that ends the
 * pull refresh and reveals the home content as soon as ads or categories exist. 1006 ends the
 * refresh without revealing anything. The 1001 banner loop re-posts itself, so it stops for good
 * the first time the guard drops it.
 */
package ideal.pet.shopping.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvaNex.model2.CollectGoods;
import com.welvaNex.model2.ShopRecord;
import com.welvaNex.parser.JsonParser;
import com.welvaNex.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ideal.pet.R;
import ideal.pet.model.AdItem;
import ideal.pet.shopping.model.Brand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Applies the shop home's replies on the main thread: 1002 categories, 1003 promotions, 1004
 * banners (arg1 is the reply's code), 1005 brands, 1006 a failed load. 1001 turns the banner
 * page every 10 seconds. Categories and brands are kept in prefs for the next start.
 */
class ShoppingHandler extends Handler {
	private final WeakReference<ShoppingFragment> fragmentRef;
	private final WeakReference<Fragment> hostRef;

	ShoppingHandler(ShoppingFragment fragment, Fragment host) {
		fragmentRef = new WeakReference<ShoppingFragment>(fragment);
		hostRef = new WeakReference<Fragment>(host);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ShoppingFragment fragment = fragmentRef.get();
		Fragment host = hostRef.get();
		if (fragment == null || host == null || !host.isAdded() || fragment.scrollView == null) {
			return;
		}
		switch (msg.what) {
			case 1001:
				int count = fragment.bannerAdapter.getCount();
				// With one banner or none the page stays, though the timer still re-posts.
				if (count > 1) {
					// This wraps to the first page: with 3 banners, page 2 goes to (2 + 1) % 3 =
					// 0.
					fragment.bannerPager.setCurrentItem((fragment.bannerPager.getCurrentItem() + 1) % count);
				}
				sendEmptyMessageDelayed(1001, 10000);
				return;
			case 1002:
				ArrayList<ShopRecord> categories = ResponseParser.parseCategories((String) msg.obj);
				if (categories != null) {
					fragment.categories.clear();
					fragment.categories.addAll(categories);
					fragment.categoryAdapter.notifyDataSetChanged();
					// The raw reply is cached only after it parses, so a bad reply never replaces
					// a good cached one.
					fragment.prefs.edit().putString("CategoryInfo", (String) msg.obj).commit();
				}
				break;
			case 1003:
				// The promoted goods fill the four areas, and a tap on area i opens goods i.
				ArrayList<CollectGoods> promotes = parsePromotes((String) msg.obj);
				if (promotes != null) {
					fragment.goods.clear();
					fragment.goods.addAll(promotes);
				}
				// This is called even when parsing failed, with null, and the previous goods are
				// then left in place.
				fragment.showPromotes(promotes);
				break;
			case 1004:
				// arg1 must be 0 for the banners to be replaced; any other code keeps the current
				// banners.
				if (msg.arg1 == 0 && msg.obj != null) {
					fragment.ads.clear();
					fragment.ads.addAll((ArrayList<AdItem>) msg.obj);
					fragment.bannerAdapter.notifyDataSetChanged();
					fragment.pageIndicator.updateIndicators();
				}
				break;
			case 1005:
				ArrayList<Brand> brands = JsonParser.parseBrands((String) msg.obj);
				if (brands != null) {
					fragment.brands.clear();
					fragment.brands.addAll(brands);
					fragment.branchAdapter.notifyDataSetChanged();
					fragment.prefs.edit().putString("BrandsInfo", (String) msg.obj).commit();
				}
				break;
			case 1006:
				fragment.scrollView.onRefreshComplete();
				// The failure hint replaces the loading text only when nothing has been shown yet.
				if (fragment.ads.isEmpty() && fragment.categories.isEmpty()) {
					fragment.loadingHint.setText(R.string.loading_main_data_hint);
				}
				return;
			default:
				return;
		}
		fragment.scrollView.onRefreshComplete();
		if (!fragment.ads.isEmpty() || !fragment.categories.isEmpty()) {
			fragment.loadingHint.setVisibility(View.GONE);
			fragment.homeContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The promoted goods of a goods list reply; null when it cannot be read.
	 */
	private static ArrayList<CollectGoods> parsePromotes(String json) {
		try {
			JSONArray list = new JSONObject(json).getJSONObject("content").getJSONArray("list");
			ArrayList<CollectGoods> goods = new ArrayList<CollectGoods>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				CollectGoods good = new CollectGoods();
				// goods_id is required: an item without it throws, and the whole list is then
				// null. The other fields fall back to "" or, for the promotion dates, "0".
				good.goodsId = item.getString("goods_id");
				good.promotePrice = item.optString("promote_price");
				good.goodsThumb = item.optString("goods_thumb");
				good.promoteStartDate = item.optString("promote_start_date", "0");
				good.promoteEndDate = item.optString("promote_end_date", "0");
				goods.add(good);
			}
			return goods;
		} catch (JSONException e) {
			return null;
		}
	}
}
