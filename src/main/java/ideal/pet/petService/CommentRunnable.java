/*
 * Task queued by submitComment that posts the given text as a concern on a pet through the
 * activity's comment service.
 */
package ideal.pet.petService;

class CommentRunnable implements Runnable {

	final BasePetServiceActivity activity;
	final String petId;
	final String comment;

	CommentRunnable(final BasePetServiceActivity activity,
			final String petId, final String comment) {
		this.activity = activity;
		this.petId = petId;
		this.comment = comment;
	}

	@Override
	public void run() {
		activity.commentService.postConcern(petId, comment);
	}
}
