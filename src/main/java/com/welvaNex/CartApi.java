/*
 * Combines two cart stores: a local CartDatabase holding cart items and a totals array, and remote
 * flow actions (add, list, edit, delete, clear) posted to the store endpoint. Remote calls follow
 * the ShopApiBase pattern: build an envelope with appid, model "flow" and action, sign it with
 * params, post with one retry, then dispatch the holder to ResultCallback listeners. Local totals
 * changes are pushed separately to CartListener instances through applyAttributes and resetCart,
 * using a list distinct from the base class list. One instance exists per process, bound to the
 * application context of the first caller.
 */
package com.welvaNex;

import android.content.Context;

import com.welvaNex.model2.CartItem;

import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.cart.CartDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartApi extends ShopApiBase {
	/**
	 * Receives the totals array each time applyAttributes saves one, or four "0" strings after
	 * resetCart.
	 */
	public interface CartListener {
		public void onChanged(String[] totals);
	}

	private Context context;
	private static CartApi instance;
	private ArrayList<CartListener> cartListeners;

	/**
	 * Private, so instances come only through getInstance.
	 */
	private CartApi(Context context) {
		this.context = context;
		cartListeners = new ArrayList<CartListener>();
	}

	public static CartApi getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold on to an activity; contexts passed on later calls are ignored.
			instance = new CartApi(context.getApplicationContext());
		}
		return instance;
	}

	public ArrayList<CartItem> getCartItems() {
		return CartDatabase.getInstance(context).queryItems();
	}

	public void addItem(CartItem item) {
		CartDatabase.getInstance(context).insertItem(item);
	}

	/**
	 * Ignores null and duplicates, so each listener is notified once per change. This list is
	 * separate from the ResultCallback list in ShopApiBase, which receives network results.
	 */
	public void addListener(CartListener listener) {
		if (!cartListeners.contains(listener)) {
			if (listener != null) {
				cartListeners.add(listener);
			}
		}

	}

	/**
	 * attrId and parentId are optional and left out of params when null; token, user_id, goods_id
	 * and number are sent as given.
	 */
	public void addToCart(String uid, String token, String goodsId, int number, String attrId, String parentId) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "flow");
			json.put("action", "add_to_cart");
			JSONObject params = new JSONObject();

			params.put("token", token);
			params.put("user_id", uid);
			params.put("goods_id", goodsId);
			params.put("number", number);
			if (attrId != null) {
				params.put("attr", attrId);
			}
			if (parentId != null) {
				params.put("parent_id", parentId);
			}

			String sign = sign(json, params);
			json.put("data", params);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder mgr = null;
		try {
			mgr = request("https://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				mgr = request("https://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3201, mgr);

	}

	/**
	 * Saves the totals first, then hands the same array to every CartListener in registration
	 * order.
	 */
	public void applyAttributes(String[] totals) {
		CartDatabase.getInstance(context).saveTotals(totals);
		for (CartListener listener : cartListeners) {
			listener.onChanged(totals);
		}
	}

	public void clearCart(String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "flow");
			json.put("action", "clear_cart");
			JSONObject params = new JSONObject();

			params.put("token", token);

			String sign = sign(json, params);
			json.put("data", params);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TaskHolder mgr = null;
		try {
			mgr = request("https://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				mgr = request("https://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3205, mgr);
	}

	/**
	 * Clears local items, then resetCart wipes the stored totals and tells listeners the totals
	 * are zero.
	 */
	public void clearItems() {
		CartDatabase.getInstance(context).clearItems();
		resetCart();
	}

	/**
	 * user_id is sent only when uid is non-null, so a request can carry the token alone; rec_id
	 * names the entry to delete.
	 */
	public void deleteCartItem(String uid, String token, int recId) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "flow");
			json.put("action", "del_cart");
			JSONObject params = new JSONObject();

			params.put("token", token);
			if (uid!=null)params.put("user_id", uid);
			params.put("rec_id", recId);

			String sign = sign(json, params);
			json.put("data", params);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("https://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("https://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3204, object);
	}

	/**
	 * Uses the same key rules as deleteCartItem, plus goods_number carrying the new quantity.
	 */
	public void editCartItem(String uid, String token, int recId, int goodsNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "flow");
			json.put("action", "edit_cart");
			JSONObject params = new JSONObject();

			params.put("token", token);
			if (uid!=null)params.put("user_id", uid);
			params.put("rec_id", recId);
			params.put("goods_number", goodsNumber);
			String sign = sign(json, params);
			json.put("data", params);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("https://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("https://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3203, object);

	}

	/**
	 * Reads back the totals array that applyAttributes saves and resetCart clears.
	 */
	public String[] getItemIds() {
		return CartDatabase.getInstance(context).queryTotals();
	}

	/**
	 * Unlike delete and edit, user_id is put here even when uid is null.
	 */
	public void loadCart(String uid, String token) {
		JSONObject json;
		json = new JSONObject();
		try {
			json.put("appid", "YOUR_APP_ID");
			json.put("model", "flow");
			json.put("action", "get_list");
			JSONObject object = new JSONObject();
			object.put("token", token);
			object.put("user_id", uid);
			String sign = sign(json, object);
			json.put("data", object);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskHolder object = null;
		try {
			object = request("https://store.example/api/app.php", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				object = request("https://store.example/api/app.php", json.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		dispatch(3202, object);
	}

	public void removeItem(CartItem item) {
		CartDatabase.getInstance(context).deleteItem(item);
	}

	/**
	 * A null or unregistered listener leaves the list unchanged.
	 */
	public void removeListener(CartListener listener) {
		if (cartListeners.contains(listener)) {
			if (listener != null) {
				cartListeners.remove(listener);
			}
		}

	}

	public void resetCart() {
		CartDatabase.getInstance(context).clearTotals();
		// Listeners receive a fixed array of four "0" strings rather than values read back from
		// the cleared store.
		String[] totals = { "0", "0", "0", "0" };
		for (CartListener listener : cartListeners) {
			listener.onChanged(totals);
		}
	}

	/**
	 * clearItems runs first, which also resets the totals and notifies listeners with zeros; each
	 * old item is then inserted, and the totals are not restored.
	 */
	public void restoreItems(ArrayList<CartItem> olds) {
		clearItems();
		for (CartItem item : olds) {
			CartDatabase.getInstance(context).insertItem(item);
		}
	}

}
