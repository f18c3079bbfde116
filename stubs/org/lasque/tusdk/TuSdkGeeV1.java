/*
 * Stand-in for the photo editing SDK's component factory (no served package).
 */
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {

	public static TuEditMultipleComponent editMultipleCommponent(Activity activity,
			TuSdkComponent.TuSdkComponentDelegate delegate) {
		return TuEditMultipleComponent.component(activity, delegate);
	}
}
