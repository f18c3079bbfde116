/*
 * Click listener that finishes the ShowBigImage screen it was built with.
 */
package ideal.pet.chat.ui;

import android.view.View;

class CloseImageClickListener implements View.OnClickListener {
	final ShowBigImage activity;
	
	CloseImageClickListener(ShowBigImage bigImage) {
		activity = bigImage;
	}
	
	public void onClick(View v) {
		activity.finish();
	}
}
