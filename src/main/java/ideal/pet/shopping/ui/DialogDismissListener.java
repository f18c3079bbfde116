/*
 * Dismisses the dialog on click; unlike cancel, dismiss runs only the dialog's dismiss listener,
 * not its cancel listener.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;

    DialogDismissListener(ShoppingCommitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
