package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetMatchSubmitRunnable implements Runnable {
	final PetMatchSendActivity activity;

	PetMatchSubmitRunnable(final PetMatchSendActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fields are read when this runs. It sends the number of selected images, with the district
	 * passed as an empty string.
	 */
	@Override
	public void run() {
		activity.petSender.sendPetMatch(
				BaseApplication.getCurrentUser().getUserId(),
				activity.selectedPet.petId, activity.batchId,
				activity.selectedImages.size(), activity.matchDetail,
				activity.location.longitude, activity.location.latitude,
				activity.location.province, activity.location.city, "");
	}
}
