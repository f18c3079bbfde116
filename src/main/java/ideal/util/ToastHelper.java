/*
 * Shows short custom-layout toasts through one static Toast. The previous toast is cancelled
 * first, so a new message replaces it rather than queuing behind it.
 */
package ideal.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ideal.pet.R;

public class ToastHelper {
	private static Toast toast = null;
	
	public static void showToast(Context context, CharSequence text) {
		// Any exception, for example from inflating the layout, is swallowed, so a failed toast
		// shows nothing.
		try {
			if (toast == null)
				toast = new Toast(context.getApplicationContext());
			else {
				toast.cancel();
				toast = new Toast(context.getApplicationContext());
			}
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.toast_view, null);
			TextView tv = (TextView) view.findViewById(R.id.toast_tv);
			tv.setText(text);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
		}
	}
}
