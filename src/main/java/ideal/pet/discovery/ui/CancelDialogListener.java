/*
 * Negative button of the single-delete dialog in BlogHistoryFragment; it only dismisses the dialog
 * and leaves the list and the store untouched.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    private final BlogHistoryFragment fragment;

    CancelDialogListener(BlogHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

    }
}
