/*
 * Cancels the dialog on click, which also runs any cancel listener set on it; nothing else
 * changes.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;

    DialogCancelListener(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
