/*
 * Orders ShopRecord objects by ascending index, for example for sorting lists of records.
 */
package ideal.pet.shopping.cart;

import com.welvaNex.model2.ShopRecord;

import java.util.Comparator;

public class CartItemComparator implements Comparator {


    /**
     * Raw Comparator, so both arguments are cast to ShopRecord; any other type throws
     * ClassCastException.
     */
    @Override
    public int compare(Object object1, Object object2) {
        ShopRecord record_1 = (ShopRecord) object1;
        ShopRecord record_2 = (ShopRecord) object2;
        return compareItems(record_1, record_2);
    }

    /**
     * Negative when the first index is smaller: index 3 against 5 gives -2.
     */
    public int compareItems(ShopRecord record_1, ShopRecord record_2) {
        return (record_1.index - record_2.index);
    }
}
