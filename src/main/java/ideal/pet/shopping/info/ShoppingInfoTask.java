/*
 * Loads one page of shopping home data in the background, parses the JSON response, caches each
 * part and then reports through the model's callback. Steps run in a fixed order: content ads,
 * total page count, top banner ads, categories, then the optional more-icon, with everything
 * written to cache before notifySuccess. A missing required key aborts with notifyFailure, but
 * parts already cached before that point stay saved.
 */
package ideal.pet.shopping.info;

import android.content.SharedPreferences;

import com.welvaNex.model2.ShopRecord;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.api.JsonParser;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.AdItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ShoppingInfoTask implements Runnable {
    final ShoppingInfoModel.Callback callback;
    final ShoppingInfoModel owner;
    final int pageSize;
    final int page;

    /**
     * ShoppingInfoModel.loadPage passes its limit and offset into page and pageSize; run hands
     * them back to fetchPage in that same order.
     */
    ShoppingInfoTask(ShoppingInfoModel model, int page, int pageSize, ShoppingInfoModel.Callback
            callback) {
        owner = model;
        this.page = page;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void run() {
        TaskHolder result = owner.fetchPage(page, pageSize);
        // A null holder and a holder without a response body are both reported as failures.
        if (result == null) {
            owner.notifyFailure(callback);
            return;
        }
        if (result.name == null) {
            owner.notifyFailure(callback);
            return;
        }
        try {
            SharedPreferences.Editor editor = owner.prefs.edit();
            // The response body text is held in the holder's name field.
            JSONObject jsonObject = new JSONObject(result.name);
            String contentAdJson = jsonObject.getJSONObject("content").getString("list");
            ArrayList<AdItem> contentAds = JsonParser.parseAdList(contentAdJson);
            if (contentAds != null) {
                owner.saveAds(contentAds, 5);
            }

            // Required; a response without content.total.totalPage throws and ends the run in
            // notifyFailure.
            int totalPage = jsonObject.getJSONObject("content").getJSONObject("total").getInt("totalPage");
            editor.putInt("TotalPage", totalPage);
            editor.commit();

            String topAdJson = jsonObject.getString("adinfo");
            ArrayList<AdItem> topAds = ResponseParser.parseBannerList(topAdJson);
            if (topAds != null) {
                owner.saveAds(topAds, 6);
            }

            // The Category value is parsed twice: once into records, and again below as raw JSON
            // to read icon_more.
            String categoryJson = jsonObject.getString("Category");
            ArrayList<ShopRecord> categories = ResponseParser.parseCategories(categoryJson);
            if (categories != null) {
                owner.cache.saveCategories(categories, 0);
            }

            String iconMore = null;
            // Separate try so a missing icon_more only skips the icon and still reports success,
            // with iconMore null.
            try {
                iconMore = (new JSONObject(categoryJson)).getString("icon_more");
                if (iconMore != null) {
                    editor.putString("CategoryInfo_icon_more", iconMore);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            owner.notifySuccess(categories, topAds, contentAds, iconMore, totalPage, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            owner.notifyFailure(callback);
        }
    }
}
