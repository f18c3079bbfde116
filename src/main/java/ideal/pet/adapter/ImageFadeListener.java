/*
 * Fades an image view in from 30% to full opacity over 500 ms once ImageLoader finishes loading
 * it. The started, failed and cancelled callbacks do nothing, so a failed load leaves the
 * placeholder without any animation. ImageGroupAdapter creates one of these for each cover load
 * and passes itself in.
 */
package ideal.pet.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageFadeListener implements ImageLoadingListener{
	final ImageGroupAdapter adapter;
	ImageFadeListener(ImageGroupAdapter ad){
		adapter = ad;
	}

	@Override
	public void onLoadingCancelled(String replyUrl, View view) {
		
	}

	@Override
	public void onLoadingComplete(String replyUrl, View view,
			Bitmap image) {
		ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f).setDuration(500).start();
	}

	@Override
	public void onLoadingFailed(String replyUrl, View view,
			FailReason failReason) {
		
	}

	@Override
	public void onLoadingStarted(String replyUrl, View view) {
		
	}	
}
