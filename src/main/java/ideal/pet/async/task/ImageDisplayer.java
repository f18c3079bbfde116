package ideal.pet.async.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ideal.pet.async.task.cache.ImageCacheParams;

/**
 * Loads the goods pictures of the shop screens into their image views through the app's image
 * loader, which keeps the memory and disk caches; the screens pause it while their lists fling
 * and stop starting loads while they are paused.
 */
public class ImageDisplayer {
	private int loadingImage;
	private boolean fadeIn = true;
	private boolean exitTasksEarly;
	private DisplayImageOptions options;

	public ImageDisplayer(Context context, int imageSize) {
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
		options = null;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
		options = null;
	}

	/** The image loader's caches serve every screen; a screen's parameters add nothing to them. */
	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams params) {
	}

	public void loadImage(String url, ImageView imageView) {
		display(url, imageView);
	}

	public void display(String url, ImageView imageView) {
		if (exitTasksEarly) {
			return;
		}
		if (options == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingImage).showImageForEmptyUri(loadingImage).showImageOnFail(loadingImage)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
			if (fadeIn) {
				builder.displayer(new FadeInBitmapDisplayer(200));
			}
			options = builder.build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void setPauseWork(boolean pause) {
		if (pause) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** The image loader writes its disk cache as each picture arrives. */
	public void flushCache() {
	}

	public void closeCache() {
	}
}
