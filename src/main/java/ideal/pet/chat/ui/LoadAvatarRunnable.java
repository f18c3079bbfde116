/*
 * Loads the treatment picture synchronously into the chat screen's pendingBitmap, blocking the
 * calling thread, and signals the handler with message 1000 only when a bitmap was produced.
 */
package ideal.pet.chat.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

class LoadAvatarRunnable implements Runnable {
	final ChatActivity activity;
	
	LoadAvatarRunnable(ChatActivity chatActivity) {
		activity = chatActivity;
	}
	
	public void run() {
		activity.pendingBitmap = ImageLoader.getInstance().loadImageSync("http://images.example" + activity.treatmentPic);
		
		if(activity.pendingBitmap != null)
			activity.handler.sendEmptyMessage(1000);
	}
}
