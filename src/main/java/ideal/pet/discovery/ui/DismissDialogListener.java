/*
 * Negative button of the delete-all dialog; dismissing the dialog is its only effect, so nothing
 * is cleared.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    private final BlogHistoryFragment fragment;

    DismissDialogListener(BlogHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
