/*
 * Closes the owning activity's dialog and puts its default image back into the image view.
 */
package ideal.pet.chat.ui;

class DismissTask implements Runnable {
	final ImageDownloadCallback owner;

	DismissTask(ImageDownloadCallback o) {
		this.owner = o;
	}

	@Override
	public void run() {
		owner.activity.dialog.dismiss();
		owner.activity.imageView.setImageResource(owner.activity.defaultResId);
	}
}
