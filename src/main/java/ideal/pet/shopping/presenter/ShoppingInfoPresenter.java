/*
 * Connects a ResultListener view to ShoppingInfoModel. It sends load and search requests to the
 * model with itself as the callback, and passes the model's results to the view: Bundles through
 * onBundleReady and failure messages through onStringReady.
 */
package ideal.pet.shopping.presenter;

import android.content.Context;
import android.os.Bundle;

import ideal.pet.shopping.info.ShoppingInfoModel;
import ideal.pet.shopping.info.ShoppingInfoService;
import ideal.pet.shopping.listener.ResultListener;

public class ShoppingInfoPresenter implements ShoppingInfoModel.Callback, ShoppingInfoCallback {
    private ResultListener view;
    private ShoppingInfoService service;

    public ShoppingInfoPresenter(Context context, ResultListener listener) {
        view = listener;
        service = new ShoppingInfoModel(context);
    }

    public void loadCategories() {
        service.loadCategories(this);
    }

    /**
     * Arguments are passed through unchanged and in the same order to ShoppingInfoModel.loadPage.
     */
    public void loadPage(int offset, int limit) {
        service.loadPage(offset, limit, this);
    }

    @Override
    public void onLoaded(Bundle info) {
        view.onBundleReady(info);
    }

    @Override
    public void onFailed(String msg) {
        view.onStringReady(msg);
    }

    @Override
    public void searchGoods(String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act) {
        service.searchGoods(cat_id, brand, keywords, price_min, price_max, attr, order_by, page, num, store_id, filter, act, this);
    }
}
