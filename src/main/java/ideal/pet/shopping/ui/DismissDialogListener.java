/*
 * Closes its dialog with dismiss when clicked, so a dismiss listener runs but no cancel listener,
 * and no order state changes.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;

    DismissDialogListener(ShoppingCommitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
