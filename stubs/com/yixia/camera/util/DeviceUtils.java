/*
 * Stand-in for the short-video SDK's device helper (no served package).
 */
package com.yixia.camera.util;

import android.content.Context;

public class DeviceUtils {

	/** dp to whole pixels, rounded. */
	public static int dipToPX(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
