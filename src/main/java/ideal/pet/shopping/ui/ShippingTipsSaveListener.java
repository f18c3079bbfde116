/*
 * Stores the shipping tip preference from the checkbox without starting the order commit.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;

import ideal.util.PreferencesHelper;

class ShippingTipsSaveListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;
    final AppCompatCheckBox checkBox;

    ShippingTipsSaveListener(ShoppingCartActivity activity, AppCompatCheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Saved as the negation of the checkbox, so a checked box writes false under
        // "shipping_free_tips".
        PreferencesHelper.putBoolean(activity, "shipping_free_tips", !checkBox.isChecked());
    }
}
