/*
 * Supplies the shopping home screen's categories, ads and page count, either fresh from the
 * network or from local cache. Network loads and searches are queued as Runnable tasks on
 * TaskExecutor. These tasks call back into this model's package-level helpers to fetch, cache and
 * report, while loadCategories answers synchronously from CacheManager and preferences. Every
 * result reaches the caller through Callback, as a Bundle on success or a localized message on
 * failure.
 */
package ideal.pet.shopping.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welvaNex.ShopApi;
import com.welvaNex.model2.ShopRecord;

import ideal.pet.R;
import ideal.pet.api.ApiClient;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.cache.CacheManager;
import ideal.pet.model.AdItem;

import java.util.ArrayList;

public class ShoppingInfoModel implements ShoppingInfoService {
    private Context context;
    /**
     * Package-visible so ShoppingInfoTask can write TotalPage and CategoryInfo_icon_more, which
     * loadCategories later reads back. Mode 0 is Context.MODE_PRIVATE.
     */
    SharedPreferences prefs;
    /**
     * Shared with ShoppingInfoTask, which saves categories under key 0 and ads under keys 5 and 6,
     * the same keys loadCategories reads.
     */
    CacheManager cache;

    public ShoppingInfoModel(Context context) {
        cache = new CacheManager(context);
        this.context = context;
        prefs = this.context.getSharedPreferences("shopping_info", 0);
    }

    /**
     * Performs the network request directly, so it is meant to be called from a task running on
     * TaskExecutor.
     */
    TaskHolder fetchPage(int limit, int offset) {
        return ApiClient.getInstance().getHomeInfo(limit, offset);
    }

    final TaskHolder requestGoods(String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act) {
        return ShopApi.getInstance().getGoodsList(cat_id, brand, keywords, price_min, price_max, attr, order_by, page, num, store_id, filter, act, false);
    }

    /**
     * A null list is ignored, so earlier cached ads for that key are kept.
     */
    void saveAds(ArrayList<AdItem> ads, int categoryId) {
        if (ads != null) {
            cache.saveAds(ads, categoryId);
        }
    }

    /**
     * Bundle keys Category, topAd, contentAd, icon_more and total_page are what the callback's
     * receiver reads. Lists are stored as Serializable, and a null list is stored as null.
     */
    final void notifySuccess(ArrayList<ShopRecord> categories, ArrayList<AdItem> topAds, ArrayList<AdItem> contentAds, String icon_more, int totalPage, Callback callback) {
        Bundle args = new Bundle();
        args.putSerializable("Category", categories);
        args.putSerializable("topAd", topAds);
        args.putSerializable("contentAd", contentAds);
        args.putString("icon_more", icon_more);
        args.putInt("total_page", totalPage);
        if (callback != null) {
            callback.onLoaded(args);
        }
    }

    final void notifyFailure(Callback callback) {
        if (callback != null) {
            // The message comes from the loading_fail string resource, so it follows the device
            // locale.
            callback.onFailed(context.getString(R.string.loading_fail));
        }
    }

    @Override
    public void loadPage(final int limit, final int offset, final Callback callback) {
        TaskExecutor.execute(new ShoppingInfoTask(this, limit, offset, callback));
    }

    @Override
    public void loadCategories(Callback callback) {
        if (cache != null) {
            ArrayList<ShopRecord> categories = cache.loadCategories(0);
            ArrayList<AdItem> topAds = cache.loadAds(6);
            ArrayList<AdItem> contentAds = cache.loadAds(5);
            String icon_more = prefs.getString("CategoryInfo_icon_more", "");
            int totalPage = prefs.getInt("TotalPage", 1);
            notifySuccess(categories, topAds, contentAds, icon_more, totalPage, callback);
        }
    }

    @Override
    public void searchGoods(String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act, Callback callback) {
        SearchGoodsTask task = new SearchGoodsTask(this, cat_id, brand, keywords, price_min, price_max, attr, order_by, page, num, store_id, filter, act, callback);
        TaskExecutor.execute(task);
    }

    /**
     * Implemented by ShoppingInfoPresenter, which forwards both outcomes to its view.
     */
    public interface Callback {
        void onLoaded(Bundle info);

        void onFailed(String msg);
    }
}
