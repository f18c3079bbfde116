package ideal.pet.shopping.info;

/**
 * Shop data for the screens: the home page, the cached categories and the goods search. Results
 * arrive later through the callback.
 */
public interface ShoppingInfoService {
    void loadPage(int limit, int offset, ShoppingInfoModel.Callback callback);

    void loadCategories(ShoppingInfoModel.Callback callback);

    void searchGoods(String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act, ShoppingInfoModel.Callback callback);
}
