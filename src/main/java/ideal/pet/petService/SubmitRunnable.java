/*
 * Task queued by submitPet that passes the pet id, title, content and type unchanged, and in that
 * order, to getRelationByPetService on the activity's pet service.
 */
package ideal.pet.petService;

class SubmitRunnable implements Runnable {

	final BasePetServiceActivity activity;
	final String petId;
	final String title;
	final String content;
	final String type;

	SubmitRunnable(final BasePetServiceActivity activity, final String petId,
			final String title, final String content, final String type) {
		this.activity = activity;
		this.petId = petId;
		this.title = title;
		this.content = content;
		this.type = type;
	}

	@Override
	public void run() {
		activity.service.getRelationByPetService(petId, title, content, type);
	}
}
