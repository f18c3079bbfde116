/*
 * Task queued by dispatchAction that calls deletePetAdopt on the activity's pet service with the
 * stored pet id.
 */
package ideal.pet.petService;

class AdoptRunnable implements Runnable {
	final BasePetServiceActivity activity;
	final String petId;

	AdoptRunnable(final BasePetServiceActivity activity, final String petId) {
		this.activity = activity;
		this.petId = petId;
	}

	@Override
	public void run() {
		activity.service.deletePetAdopt(petId);
	}
}
