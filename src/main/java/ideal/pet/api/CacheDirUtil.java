/*
 * Returns the app's external cache directory. On API 8 and newer, Context.getExternalCacheDir
 * supplies it; otherwise, or if that call throws, the path Android/data/<package>/cache under
 * external storage is built by hand.
 */
package ideal.pet.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CacheDirUtil {
	public static File getDiskCacheDir(Context context) {
		File cacheDir;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				cacheDir = getExternalCacheDirCompat(context);
			} else {
				cacheDir = new File(
						Environment.getExternalStorageDirectory(),
						"Android/data/" + context.getPackageName() + "/cache");
			}
		} catch (Exception e) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"Android/data/" + context.getPackageName() + "/cache");
		}
		return cacheDir;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static File getExternalCacheDirCompat(Context context) {
		return context.getExternalCacheDir();
	}
}
