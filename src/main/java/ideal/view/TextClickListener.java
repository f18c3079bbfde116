package ideal.view;

import android.view.View;

/**
 * Told by MyTextView when its text is tapped.
 */
public interface TextClickListener {
	public void onTextClick(View v);
}
