/*
 * Stores whether to keep showing the shipping tip, then moves on to committing the order.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;

import ideal.util.PreferencesHelper;

class ShippingTipsConfirmListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;
    final AppCompatCheckBox checkBox;

    ShippingTipsConfirmListener(ShoppingCartActivity activity, AppCompatCheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The preference holds the inverse of the checkbox, so a checked box stores false and an
        // unchecked box stores true.
        PreferencesHelper.putBoolean(activity, "shipping_free_tips", !checkBox.isChecked());
        activity.startCommitOrder();
    }
}
