package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetAdoptSubmitRunnable implements Runnable {
	final PetAdoptSendActivity activity;

	PetAdoptSubmitRunnable(final PetAdoptSendActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fields are read when this runs. It sends the number of selected images, with the district
	 * passed as an empty string.
	 */
	@Override
	public void run() {
		activity.uploadHelper.sendPetAdopt(
				BaseApplication.getCurrentUser().getUserId(),
				activity.selectedPet.petId, activity.uploadDir,
				activity.selectedImages.size(), activity.adoptDetail,
				activity.location.longitude, activity.location.latitude,
				activity.location.province, activity.location.city, "");
	}
}
