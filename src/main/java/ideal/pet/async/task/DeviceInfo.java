package ideal.pet.async.task;

import android.os.Build;

/**
 * What the platform the app runs on supports.
 */
public class DeviceInfo {

	/** ViewTreeObserver.removeOnGlobalLayoutListener exists from Jelly Bean (API 16). */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** The window can colour the status bar from Lollipop (API 21). */
	public static boolean supportsStatusBarColor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** Dangerous permissions are asked for at run time from Marshmallow (API 23). */
	public static boolean supportsRuntimePermissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
