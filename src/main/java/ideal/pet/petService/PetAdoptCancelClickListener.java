/*
 * Dialog button handler whose only effect is to dismiss the dialog it was clicked in, leaving the
 * notice untouched.
 */
package ideal.pet.petService;

import android.content.DialogInterface;

class PetAdoptCancelClickListener implements DialogInterface.OnClickListener {
	final PetAdoptDetailActivity activity;

	PetAdoptCancelClickListener(final PetAdoptDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
