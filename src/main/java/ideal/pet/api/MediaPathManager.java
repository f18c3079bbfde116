/*
 * Chooses where the app keeps temporary media files. getStorageDir tries the disk cache folder
 * from CacheDirUtil, creating it if needed, and falls back to the internal cache or files folder
 * when that folder is unusable. The temp path methods put fixed file names inside it, so repeated
 * calls reuse one file.
 */
package ideal.pet.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MediaPathManager {
	private static MediaPathManager instance = null;
	private Context context;

	private MediaPathManager(Context context) {
		super();
		this.context = context;
	}

	public static MediaPathManager getInstance(Context context) {
		if (instance == null) {
			instance = new MediaPathManager(context);
		}
		return instance;
	}

	public String getImageTempPath() {
		File dir = getStorageDir();
		// If getStorageDir returns null, File treats the name as a bare relative path resolved
		// against the working directory.
		return new File(dir, "sampleapp_img_selector_temp.jpg").getAbsolutePath();
	}

	public String getVideoTempPath() {
		File dir = getVideoDir();
		return new File(dir, "sampleapp_video_selector_temp.mp4")
				.getAbsolutePath();
	}

	public File getVideoDir() {
		File dir = getStorageDir();
		// Only names the video folder; nothing here creates it.
		return new File(dir, "video");
	}

	public String getAppDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/sampleapp";
	}

	public File getStorageDir() {
		File storageDir = null;

		storageDir = CacheDirUtil.getDiskCacheDir(context);
		if (storageDir != null) {
			if (!storageDir.exists()) {
				// When creating the folder fails, a second try swaps /sdcard/ for /sdcard-ext/ in
				// the path; paths without /sdcard/ are retried unchanged.
				if (!storageDir.mkdirs()) {
					storageDir = new File(storageDir.getPath().replace(
							"/sdcard/", "/sdcard-ext/"));
					if (!storageDir.mkdirs()) {
						storageDir = null;
					}
				}
			}
		}

		// When neither the cache nor the files folder is writable, the unusable or null directory
		// is returned as it is.
		if (storageDir == null || !storageDir.exists()
				|| !storageDir.canRead() || !storageDir.canWrite()) {
			if (context.getCacheDir().exists()
					&& context.getCacheDir().canWrite()) {
				storageDir = context.getCacheDir();
			} else if (context.getFilesDir().exists()
					&& context.getFilesDir().canWrite()) {
				storageDir = context.getFilesDir();
			}
		}
		return storageDir;
	}
}
