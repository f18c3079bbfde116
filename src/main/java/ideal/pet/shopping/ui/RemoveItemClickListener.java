package ideal.pet.shopping.ui;

import android.content.DialogInterface;

import ideal.pet.BaseApplication;

/**
 * Removes the selected cart item for the current user, then cancels the dialog.
 */
class RemoveItemClickListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;

    RemoveItemClickListener(ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedGood is read at click time, so it must be set before the dialog is shown.
        activity.deleteGood(BaseApplication.userId, activity.selectedGood.recId);
        dialog.cancel();
    }
}
