/*
 * Confirms a pet deletion from a dialog by starting the delete for the chosen pet, then switching
 * the loading dialog to a "deleting" progress.
 */
package ideal.pet.community.ui;

import android.content.DialogInterface;

import ideal.pet.R;
import ideal.pet.community.model.PetInfo;

class DeletePetListener implements DialogInterface.OnClickListener {
    final PetsActivity activity;
    final int position;
    DeletePetListener(PetsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position is one-based against pets, so position 1 deletes the petId of pets.get(0).
        activity.deletePet(((PetInfo) activity.pets.get(position - 1)).petId);
        activity.loadingDialog.dismissDialog();
        activity.loadingDialog.showProgress(
                activity.getString(R.string.deleting));
    }
}
