/*
 * Closes its dialog by cancelling it, which also runs any cancel listener set on that dialog;
 * nothing else changes.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;

    CloseDialogListener(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
