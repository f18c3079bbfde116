/*
 * An EditText that adds no behaviour of its own: each of its three constructors passes its
 * arguments to the matching EditText constructor.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
