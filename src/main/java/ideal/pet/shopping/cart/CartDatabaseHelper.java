/*
 * Defines and accesses the on-device SQLite store behind the cart: one table of cart line items
 * keyed by rec_id and a totals table used as a single row. Each public data method works on a
 * database handle its caller has already opened, so opening, locking and closing stay with the
 * caller. Tables are created on first open and migrated from schema 1 to 2 by adding two integer
 * columns. Item reads and writes map CartItem fields one to one onto the columns of the same
 * meaning.
 */
package ideal.pet.shopping.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.welvaNex.model2.CartItem;

import java.util.ArrayList;

public class CartDatabaseHelper extends SQLiteOpenHelper {
    public CartDatabaseHelper(Context ctx) {
        // Schema version 2; opening a version-1 file triggers onUpgrade with oldVersion 1.
        super(ctx, "shoppingCartInfo.db", null, 2);
    }

    private void createTables(SQLiteDatabase database) {
        createCartTable(database);
        createTotalTable(database);
    }

    private void createCartTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE shoppingCartDetial (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "rec_id INTEGER," +
                "user_id INTEGER," +
                "goods_id INTEGER," +
                "goods_sn TEXT," +
                "product_id INTEGER," +
                "goods_name TEXT," +
                "market_price TEXT," +
                "goods_price TEXT," +
                "goods_number INTEGER," +
                "goods_attr TEXT," +
                "extension_code TEXT," +
                "parent_id TEXT," +
                "rec_type TEXT," +
                "is_gift TEXT," +
                "is_shipping TEXT," +
                "goods_attr_id TEXT," +
                "suppliers_id TEXT," +
                "act_id TEXT," +
                "subtotal TEXT," +
                "goods_thumb TEXT," +
                "goods_store INTEGER DEFAULT 0," +
                "is_on_sale INTEGER DEFAULT 0" +
                ");");
    }

    private void createTotalTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE shoppingCartTotal (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "goods_price TEXT," +
                "market_price TEXT," +
                "goods_total TEXT," +
                "goods_amount TEXT" +
                ");");
    }

    /**
     * Maps totals[0..3] to goods_price, market_price, goods_total and goods_amount. Null or empty
     * entries are left out, so an existing row keeps its old value for them. For example, {"10",
     * "", "3", null} updates only goods_price and goods_total.
     */
    public void saveTotals(SQLiteDatabase database, String[] totals) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(totals[0])) {
            cv.put("goods_price", totals[0]);
        }
        if (!TextUtils.isEmpty(totals[1])) {
            cv.put("market_price", totals[1]);
        }
        if (!TextUtils.isEmpty(totals[2])) {
            cv.put("goods_total", totals[2]);
        }
        if (!TextUtils.isEmpty(totals[3])) {
            cv.put("goods_amount", totals[3]);
        }
        // Only the row count matters here. With any row present the update has no WHERE clause and
        // rewrites every row; with none, a single row is inserted.
        Cursor cursor = database.query("shoppingCartTotal", null, null, null, null, null, null, null);
        if (cursor.getCount() > 0)
            database.update("shoppingCartTotal", cv, null, null);
        else
            database.insert("shoppingCartTotal", null, cv);
        cursor.close();
    }

    public boolean clearCart(SQLiteDatabase database) {
        // delete returns the number of removed rows, so this is true even when the cart was
        // already empty.
        return (database.delete("shoppingCartDetial", null, null) >= 0);
    }

    public boolean insertCartItem(SQLiteDatabase database, CartItem item) {
        // Existing rows are updated in place; a new row is inserted only when none matched
        boolean updateResult = updateCartItem(database, item);
        if (!updateResult) {
            ContentValues cv = new ContentValues();
            cv.put("rec_id", item.recId);
            cv.put("user_id", item.userId);
            cv.put("goods_id", item.goodsId);
            cv.put("goods_sn", item.goodsSn);
            cv.put("product_id", item.productId);
            cv.put("goods_name", item.goodsName);
            cv.put("market_price", item.marketPrice);
            cv.put("goods_price", item.goodsPrice);
            cv.put("goods_number", item.goodsNumber);
            cv.put("goods_attr", item.goodsAttr);
            cv.put("extension_code", item.extensionCode);
            cv.put("parent_id", item.parentId);
            cv.put("rec_type", item.recType);
            cv.put("is_gift", item.isGift);
            cv.put("is_shipping", item.isShipping);
            cv.put("goods_attr_id", item.goodsAttrId);
            cv.put("subtotal", item.subtotal);
            cv.put("goods_thumb", item.goodsThumb);
            cv.put("goods_store", item.goodsStore);
            cv.put("is_on_sale", item.isOnSale);
            // insert returns -1 on failure, so only that case yields false. suppliers_id and
            // act_id are not set here and stay null in a new row.
            updateResult = (database.insert("shoppingCartDetial", null, cv) >= 0);
        }
        return updateResult;
    }

    public boolean clearTotals(SQLiteDatabase database) {
        // True even when there was no totals row to remove, since the removed count is never
        // negative.
        return (database.delete("shoppingCartTotal", null, null) >= 0);
    }

    /**
     * Matches on rec_id, so every row sharing the item's rec_id is overwritten. It returns false
     * when no row matched, which makes insertCartItem fall back to an insert.
     */
    public boolean updateCartItem(SQLiteDatabase database, CartItem item) {
        ContentValues cv = new ContentValues();
        cv.put("rec_id", item.recId);
        cv.put("user_id", item.userId);
        cv.put("goods_id", item.goodsId);
        cv.put("goods_sn", item.goodsSn);
        cv.put("product_id", item.productId);
        cv.put("goods_name", item.goodsName);
        cv.put("market_price", item.marketPrice);
        cv.put("goods_price", item.goodsPrice);
        cv.put("goods_number", item.goodsNumber);
        cv.put("goods_attr", item.goodsAttr);
        cv.put("extension_code", item.extensionCode);
        cv.put("parent_id", item.parentId);
        cv.put("rec_type", item.recType);
        cv.put("is_gift", item.isGift);
        cv.put("is_shipping", item.isShipping);
        cv.put("goods_attr_id", item.goodsAttrId);
        cv.put("subtotal", item.subtotal);
        cv.put("goods_thumb", item.goodsThumb);
        cv.put("goods_store", item.goodsStore);
        cv.put("is_on_sale", item.isOnSale);

        // rec_id is bound as a string argument, e.g. recId 42 becomes "42" for the placeholder.
        long res = database.update("shoppingCartDetial", cv, "rec_id=?", new String[]{"" + item.recId});
        return (res > 0);
    }

    public ArrayList<CartItem> queryCartItems(SQLiteDatabase database) {
        // Reads every column of every row; getColumnIndex resolves each column by name.
        Cursor cursor = database.query("shoppingCartDetial", null, null, null, null, null, null, null);
        ArrayList<CartItem> cartList = new ArrayList<>();
        while (cursor.moveToNext()) {
            CartItem item = new CartItem();
            item.recId = cursor.getInt(cursor.getColumnIndex("rec_id"));
            item.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            // goods_id is an INTEGER column read with getString; SQLite converts the stored value
            // to its text form.
            item.goodsId = cursor.getString(cursor.getColumnIndex("goods_id"));
            item.goodsSn = cursor.getString(cursor.getColumnIndex("goods_sn"));
            item.productId = cursor.getInt(cursor.getColumnIndex("product_id"));
            item.goodsName = cursor.getString(cursor.getColumnIndex("goods_name"));
            item.marketPrice = cursor.getString(cursor.getColumnIndex("market_price"));
            item.goodsPrice = cursor.getString(cursor.getColumnIndex("goods_price"));
            item.goodsNumber = cursor.getInt(cursor.getColumnIndex("goods_number"));
            item.goodsAttr = cursor.getString(cursor.getColumnIndex("goods_attr"));
            item.extensionCode = cursor.getString(cursor.getColumnIndex("extension_code"));
            item.parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
            item.recType = cursor.getString(cursor.getColumnIndex("rec_type"));
            item.isGift = cursor.getString(cursor.getColumnIndex("is_gift"));
            item.isShipping = cursor.getString(cursor.getColumnIndex("is_shipping"));
            item.goodsAttrId = cursor.getString(cursor.getColumnIndex("goods_attr_id"));
            item.subtotal = cursor.getString(cursor.getColumnIndex("subtotal"));
            item.goodsThumb = cursor.getString(cursor.getColumnIndex("goods_thumb"));
            // Rows migrated from version 1 hold 0 here because of the column default added in
            // onUpgrade.
            item.goodsStore = cursor.getInt(cursor.getColumnIndex("goods_store"));
            item.isOnSale = cursor.getInt(cursor.getColumnIndex("is_on_sale"));
            cartList.add(item);
        }
        cursor.close();
        return cartList;
    }

    public boolean deleteCartItem(SQLiteDatabase database, CartItem item) {
        // Deletes every row with that rec_id; false only when nothing matched.
        long res = database.delete("shoppingCartDetial", "rec_id=?", new String[]{"" + item.recId});
        return (res > 0);
    }

    public String[] queryTotals(SQLiteDatabase database) {
        Cursor cursor = database.query("shoppingCartTotal", null, null, null, null, null, null, null);
        // Each entry defaults to "0" and is replaced only when a totals row exists. Columns that
        // are null in that row come back as null, not "0".
        String[] totals = new String[4];
        totals[0] = "0";
        totals[1] = "0";
        totals[2] = "0";
        totals[3] = "0";
        if (cursor.moveToFirst()) {
            totals[0] = cursor.getString(cursor.getColumnIndex("goods_price"));
            totals[1] = cursor.getString(cursor.getColumnIndex("market_price"));
            totals[2] = cursor.getString(cursor.getColumnIndex("goods_total"));
            totals[3] = cursor.getString(cursor.getColumnIndex("goods_amount"));
        }
        cursor.close();
        return totals;
    }

    /**
     * Runs only when the database file does not exist yet, building both tables at the current
     * schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Only the 1-to-2 step is handled. Any other target version leaves the schema unchanged and
     * logs a warning.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 added the stock and on-sale columns to the cart table
        if (newVersion == 2 && oldVersion == 1) {
            db.execSQL("ALTER TABLE shoppingCartDetial ADD  `goods_store` INT NOT NULL DEFAULT  '0'");
            db.execSQL("ALTER TABLE shoppingCartDetial ADD  `is_on_sale` INT NOT NULL DEFAULT  '0'");
        }
        if (newVersion != 2) {
            Log.w("ShopInfoDB", "Failed to upgrade database!");
        }
    }
}
