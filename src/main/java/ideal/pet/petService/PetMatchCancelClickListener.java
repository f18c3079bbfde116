/*
 * Dialog button handler whose only effect is to dismiss the dialog it was clicked in, leaving the
 * notice untouched.
 */
package ideal.pet.petService;

import android.content.DialogInterface;

class PetMatchCancelClickListener implements DialogInterface.OnClickListener {
	final PetMatchDetailActivity activity;

	PetMatchCancelClickListener(final PetMatchDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
