package ideal.pet.shopping.ui;

import com.welvaNex.CartApi;
import com.welvaNex.TokenStore;

import ideal.pet.BaseApplication;

/**
 * Loads the user's cart from the server, without the progress dialog that clearCart shows.
 */
class CartLoadRunnable implements Runnable {

    final ShoppingCartActivity activity;

    CartLoadRunnable(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String token = TokenStore.getInstance(activity).getToken();
        CartApi.getInstance(activity).loadCart(BaseApplication.userId, token);
    }
}
