package ideal.pet.petService;

import android.content.DialogInterface;

import ideal.pet.R;

class PetAdoptDeleteClickListener implements DialogInterface.OnClickListener {
	final PetAdoptDetailActivity activity;

	PetAdoptDeleteClickListener(final PetAdoptDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the confirm dialog and shows a progress dialog that cannot be cancelled. Then it
	 * queues the adopt deletion for this notice's id.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showProgress(activity.getString(R.string.deleteing), false);
		activity.dispatchAction(activity.petItem.id, activity.adoptAction);
	}
}
