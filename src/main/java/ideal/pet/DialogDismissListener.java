/*
 * Click listener for the red-packet dialog's close button. It dismisses the dialog it was given;
 * the activity is stored but not used.
 */
package ideal.pet;

import android.support.v7.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    DialogDismissListener(DialogActivity activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    final DialogActivity activity;
    final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
