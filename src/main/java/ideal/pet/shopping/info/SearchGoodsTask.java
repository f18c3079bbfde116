/*
 * Carries the twelve search filters from construction to run. There it makes one request through
 * the owning model, parses goods and page info, and calls the callback on whatever thread runs it.
 * A missing reply or unreadable goods or page info ends in owner.notifyFailure instead. Brands are
 * parsed separately and do not decide success.
 */
package ideal.pet.shopping.info;

import android.os.Bundle;

import com.welvaNex.model2.CollectGoods;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of goods for the filters and reports it as a Bundle: "goodlist", "brandlist"
 * (the brands of the goods found), "page" and "total_page".
 */
class SearchGoodsTask implements Runnable {
    final ShoppingInfoModel owner;
    final String[] args;
    final ShoppingInfoModel.Callback callback;

    SearchGoodsTask(ShoppingInfoModel model, String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act, ShoppingInfoModel.Callback callback) {
        owner = model;
        // The filters are kept by position, and run passes them back by index in this order, so
        // the two must change together.
        args = new String[]{cat_id, brand, keywords, price_min, price_max, attr, order_by, page, num, store_id, filter, act};
        this.callback = callback;
    }

    @Override
    public void run() {
        TaskHolder result = owner.requestGoods(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11]);
        ArrayList<CollectGoods> goods = result == null ? null : ResponseParser.parseGoodsList(result.name);
        // Of the page info, index 1 is read as the total page count and index 2 as the current
        // page.
        int[] pageInfo = result == null ? null : ResponseParser.parsePageInfo(result.name);
        if (goods == null || pageInfo == null) {
            owner.notifyFailure(callback);
            return;
        }
        Bundle data = new Bundle();
        data.putSerializable("goodlist", goods);
        // This can be null when the reply has no content.brand_list, while the goods still count
        // as loaded.
        data.putSerializable("brandlist", parseBrands(result.name));
        data.putInt("total_page", pageInfo[1]);
        data.putInt("page", pageInfo[2]);
        // Without a callback, a successful page is simply not delivered.
        if (callback != null) {
            callback.onLoaded(data);
        }
    }

    /**
     * The reply's content.brand_list; null when it has none.
     */
    private static ArrayList<Brand> parseBrands(String reply) {
        JSONArray list;
        try {
            list = new JSONObject(reply).getJSONObject("content").getJSONArray("brand_list");
        } catch (JSONException e) {
            return null;
        }
        ArrayList<Brand> brands = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // Entries the parser cannot turn into a Brand are skipped, so the list can be shorter
            // than brand_list.
            Brand brand = ResponseParser.parseBrand(list.optString(i));
            if (brand != null) {
                brands.add(brand);
            }
        }
        return brands;
    }
}
