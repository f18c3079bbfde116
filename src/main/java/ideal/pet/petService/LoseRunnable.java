/*
 * Task queued by dispatchAction for the lose tag that calls deletePetLose with the stored pet id.
 */
package ideal.pet.petService;

class LoseRunnable implements Runnable {
	final BasePetServiceActivity activity;
	final String petId;

	LoseRunnable(final BasePetServiceActivity activity, final String petId) {
		this.activity = activity;
		this.petId = petId;
	}

	@Override
	public void run() {
		activity.service.deletePetLose(petId);
	}
}
