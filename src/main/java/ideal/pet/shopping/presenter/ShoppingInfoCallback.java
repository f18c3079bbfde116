package ideal.pet.shopping.presenter;

/**
 * What the goods list asks of its presenter: one page of goods for the filters.
 */
public interface ShoppingInfoCallback {
    void searchGoods(String cat_id, String brand, String keywords, String price_min, String price_max, String attr, String order_by, String page, String num, String store_id, String filter, String act);
}
