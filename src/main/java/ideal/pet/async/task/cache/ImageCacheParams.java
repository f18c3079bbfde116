package ideal.pet.async.task.cache;

import android.content.Context;

/**
 * What a screen asks of the image caches: the name of its cache and the share of the memory it
 * may take (0.25 is a quarter).
 */
public class ImageCacheParams {
	public final String uniqueName;
	public float memCacheSizePercent;

	public ImageCacheParams(Context context, String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public void setMemCacheSizePercent(float percent) {
		this.memCacheSizePercent = percent;
	}
}
