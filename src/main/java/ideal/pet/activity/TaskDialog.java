package ideal.pet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import ideal.pet.R;

/**
 * Dialog for a finished task or diary activity: the title, the value earned (if any) and the
 * text, with one button that closes it.
 */
public class TaskDialog {

	private final Activity activity;

	public TaskDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads title_str, value_str and content_str from the bundle; a missing value is left out.
	 */
	public void show2(Bundle bundle) {
		String value = bundle.getString("value_str");
		String content = bundle.getString("content_str");
		String message = TextUtils.isEmpty(value) ? content : value + "\n" + content;
		new AlertDialog.Builder(activity)
				.setTitle(bundle.getString("title_str"))
				.setMessage(message)
				.setPositiveButton(R.string.confirm, null)
				.create().show();
	}
}
