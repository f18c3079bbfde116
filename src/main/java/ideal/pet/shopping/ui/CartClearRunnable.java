/*
 * Empties the user's shopping cart: run() reads the stored token through the cart screen's
 * activity and passes it to CartApi's clearCart.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.CartApi;
import com.welvaNex.TokenStore;

class CartClearRunnable implements Runnable {

    final ShoppingCartActivity activity;

    CartClearRunnable(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The token is read when the task runs, not when it is built.
        final String token = TokenStore.getInstance(activity).getToken();
        CartApi.getInstance(activity).clearCart(token);
    }
}
