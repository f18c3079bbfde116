/*
 * Task queued by dispatchAction for the match tag that calls deletePetMatch with the stored pet
 * id.
 */
package ideal.pet.petService;

class MatchRunnable implements Runnable {
	final BasePetServiceActivity activity;
	final String petId;

	MatchRunnable(final BasePetServiceActivity activity, final String petId) {
		this.activity = activity;
		this.petId = petId;
	}

	@Override
	public void run() {
		activity.service.deletePetMatch(petId);
	}
}
