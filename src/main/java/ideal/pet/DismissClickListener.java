/*
 * Positive-button listener for the pay result alert. It only dismisses the dialog; the activity is
 * stored but not used.
 */
package ideal.pet;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(DialogActivity activity){
        this.activity = activity;
    }

    final DialogActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
