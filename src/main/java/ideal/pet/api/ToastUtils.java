/*
 * Shows messages in the toast_view layout through one static Toast. The previous toast is
 * cancelled and replaced, so a new message cuts off the old one instead of queuing behind it, and
 * any exception is swallowed.
 */
package ideal.pet.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.R;

public class ToastUtils {
	private static Toast toast = null;

	public static void showToast(Context context, CharSequence message) {
		try {
			if (toast == null) {
				toast = new Toast(context);

			} else {
				toast.cancel();
				toast = new Toast(context);
			}

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View group = inflater.inflate(R.layout.toast_view, null);

			TextView txt = (TextView) group.findViewById(R.id.toast_tv);
			txt.setText(message);

			toast.setView(group);
			toast.setDuration(2000);
			toast.show();

		} catch (Exception e) {

		}
	}
}
