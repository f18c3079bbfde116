package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetAdoptSubmitRunnable implements Runnable {
	final PetAdoptSendActivity activity;

	PetAdoptSubmitRunnable(final PetAdoptSendActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fields are read when this runs. It sends the number of selected images, with three arguments
	 * passed as empty strings.
	 */
	@Override
	public void run() {
		activity.uploadHelper.sendPetAdopt(
				BaseApplication.getCurrentUser().getUserId(),
				activity.selectedPet.name, activity.uploadDir,
				activity.selectedImages.size(), activity.adoptDetail,
				"", "", activity.location.latitude,
				activity.location.longitude, "");
	}
}
