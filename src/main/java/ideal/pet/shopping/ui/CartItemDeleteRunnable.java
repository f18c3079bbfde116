/*
 * Removes one entry from the user's shopping cart: run() reads the stored token and hands it to
 * CartApi's deleteCartItem, with value and index as given.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.CartApi;
import com.welvaNex.TokenStore;

class CartItemDeleteRunnable implements Runnable {

    final ShoppingCartActivity activity;
    final String value;
    final int index;

    CartItemDeleteRunnable(ShoppingCartActivity activity, String value, int index) {
        this.activity = activity;
        this.value = value;
        this.index = index;
    }

    @Override
    public void run() {
        // As in CartClearRunnable, the token is fetched at run time.
        String token = TokenStore.getInstance(activity).getToken();
        CartApi.getInstance(activity).deleteCartItem(value, token, index);
    }
}
