/*
 * Sends a lost-pet notice through the activity's pet service. It passes the user id, chosen pet,
 * send id, selected image count, address, time and detail, all read when the task runs.
 */
package ideal.pet.petService;

import ideal.pet.BaseApplication;

class PetLoseSubmitRunnable implements Runnable {
	final PetLoseSendActivity activity;

	PetLoseSubmitRunnable(final PetLoseSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.petService.sendPetLose(BaseApplication.getCurrentUser()
				.getUserId(), activity.selectedPet.petId, activity.sendId,
				activity.selectedImages.size(), activity.loseAddress,
				activity.loseTime, activity.loseDetail);
	}
}
