/*
 * Confirms clearing the cart from a dialog button: asks the activity to clear its cart, then
 * cancels the dialog.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

class CartClearClickListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;

    CartClearClickListener(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.clearCart();
        dialog.cancel();
    }
}
