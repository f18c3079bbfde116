/*
 * Sends one cart item edit to the server, forwarding a string and two ints unchanged along with
 * the session token.
 */
package ideal.pet.shopping.ui;

import com.welvaNex.CartApi;
import com.welvaNex.TokenStore;

class CartItemEditRunnable implements Runnable {

    final ShoppingCartActivity activity;
    final String value;
    final int first;
    final int second;

    CartItemEditRunnable(ShoppingCartActivity activity, String value, int first, int second) {
        this.activity = activity;
        this.value = value;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // The token is read when run executes, not when the runnable is built.
        String token = TokenStore.getInstance(activity).getToken();
        CartApi.getInstance(activity).editCartItem(value, token, first, second);
    }
}
