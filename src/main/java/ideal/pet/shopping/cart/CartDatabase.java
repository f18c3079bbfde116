/*
 * Serializes all cart and totals storage through one shared helper. A lazily created process-wide
 * instance wraps a CartDatabaseHelper, and each public method locks on that helper, opens a
 * readable or writable database, and delegates to the matching helper method. The item methods and
 * clearTotals close the database before returning. Callers never see a SQLiteDatabase; they get
 * booleans, lists or the four-entry totals array that the helper produces.
 */
package ideal.pet.shopping.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvaNex.model2.CartItem;

import java.util.ArrayList;

public class CartDatabase {
    /**
     * Created on the first getInstance call; later calls return this same object.
     */
    private static CartDatabase instance;
    /**
     * Assigned only by the constructor, so it is built once together with the singleton. It is
     * also the monitor every public method locks on.
     */
    private static CartDatabaseHelper helper;

    private CartDatabase(Context ctx) {
        helper = new CartDatabaseHelper(ctx);
    }

    /**
     * Wraps the application context so the singleton does not keep a reference to the caller's
     * context. The ctx argument is ignored once the instance exists.
     */
    public static CartDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new CartDatabase(ctx.getApplicationContext());
        }
        return instance;
    }

    public void saveTotals(String[] totals) {
        // Holding the helper's lock keeps totals and item operations from interleaving on the
        // shared helper.
        synchronized (helper) {
            SQLiteDatabase database = helper.getWritableDatabase();
            // totals must have at least four entries; the helper reads indexes 0 to 3.
            helper.saveTotals(database, totals);
        }
    }

    public boolean insertItem(CartItem item) {
        synchronized (helper) {
            SQLiteDatabase database = helper.getWritableDatabase();
            // True when an existing row with the same rec_id was updated or a new row was
            // inserted.
            boolean result = helper.insertCartItem(database, item);
            database.close();
            return result;
        }
    }

    public String[] queryTotals() {
        synchronized (helper) {
            SQLiteDatabase database = helper.getReadableDatabase();
            // When the totals table is empty this returns four "0" strings rather than null.
            return helper.queryTotals(database);
        }
    }

    public boolean clearTotals() {
        synchronized (helper) {
            SQLiteDatabase database = helper.getWritableDatabase();
            boolean result = helper.clearTotals(database);
            database.close();
            return result;
        }
    }

    public boolean deleteItem(CartItem item) {
        synchronized (helper) {
            SQLiteDatabase database = helper.getWritableDatabase();
            boolean result = helper.deleteCartItem(database, item);
            database.close();
            return result;
        }
    }

    public ArrayList<CartItem> queryItems() {
        synchronized (helper) {
            SQLiteDatabase database = helper.getReadableDatabase();
            // Items come back in the order the table query returns them; the list is empty when
            // the cart has no rows.
            ArrayList<CartItem> cartList = helper.queryCartItems(database);
            database.close();
            return cartList;
        }
    }

    public boolean clearItems() {
        synchronized (helper) {
            SQLiteDatabase database = helper.getWritableDatabase();
            boolean result = helper.clearCart(database);
            database.close();
            return result;
        }
    }
}
